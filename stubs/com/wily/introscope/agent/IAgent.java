package com.wily.introscope.agent;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.hot.ConfigurationManager;

/**
 * Stand-in for the host agent's API, not shipped in the extension jar: the agent as the extension
 * sees it.
 */
public interface IAgent {

	IModuleFeedbackChannel IAgent_getModuleFeedback();

	ConfigurationManager IAgent_getConfigurationManager();

	/** Only handed on to the configuration properties; this stand-in localizes nothing. */
	Object IAgent_getStringLocalizer();
}
