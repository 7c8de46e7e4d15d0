package com.wily.util.properties.hot;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

/**
 * Stand-in for the host agent's API, not shipped in the extension jar: a boolean setting whose
 * changes reach set(Object) as a Boolean.
 */
public class BooleanConfigurationProperty {

	private final String key;
	private final boolean defaultValue;

	public BooleanConfigurationProperty(String key, boolean defaultValue, String description, boolean hot,
			boolean visible, IModuleFeedbackChannel feedback, Module module, Object localizer) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	public String getKey() {
		return key;
	}

	/** Hands on the configured string as a Boolean, the default when it is unset. */
	void update(String value) {
		set(value == null ? defaultValue : Boolean.valueOf(value));
	}

	public void set(Object newValue) {
	}
}
