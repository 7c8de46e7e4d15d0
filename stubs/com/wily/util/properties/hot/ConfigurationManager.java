package com.wily.util.properties.hot;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the host agent's API, not shipped in the extension jar: the agent's configuration,
 * which hands each change of a key to the hot properties added for it.
 */
public class ConfigurationManager {

	private final Properties properties;
	private final List<BooleanConfigurationProperty> hotProperties = new ArrayList<BooleanConfigurationProperty>();

	public ConfigurationManager(Properties properties) {
		this.properties = properties;
	}

	/** The configured value, or null when the key is unset. */
	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
		for (BooleanConfigurationProperty property : hotProperties) {
			if (property.getKey().equals(key)) {
				property.update(value);
			}
		}
	}

	/** Registers a hot property; with applyNow it gets the current value at once. */
	public void add(BooleanConfigurationProperty property, boolean applyNow) {
		hotProperties.add(property);
		if (applyNow) {
			property.update(getProperty(property.getKey()));
		}
	}
}
