/*
 * The agent's configuration is the given Properties, and its log prints to System.out; the debug
 * flag only gates debug lines and the enabled checks.
 */
package com.wily.introscope.agent;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.properties.hot.ConfigurationManager;

import java.util.Properties;

/**
 * Stand-in for the host agent, not shipped in the extension jar: its configuration is the
 * properties it is given, and its feedback channel writes to the console.
 */
public class StubAgent implements IAgent {

	private final ConfigurationManager configurationManager;
	private final IModuleFeedbackChannel feedback;

	public StubAgent(Properties configuration, final boolean debug) {
		this.configurationManager = new ConfigurationManager(configuration);
		this.feedback = new IModuleFeedbackChannel() {
			public boolean isDebugEnabled(Module module) {
				return debug;
			}

			public boolean isTraceEnabled(Module module) {
				return debug;
			}

			public void debug(Module module, String message) {
				if (debug) {
					System.out.println("[DEBUG] [" + module + "] " + message);
				}
			}

			public void warn(String message) {
				System.out.println("[WARN] " + message);
			}

			public void error(Module module, String message, Throwable error) {
				System.out.println("[ERROR] [" + module + "] " + message + " " + error);
			}
		};
	}

	public IModuleFeedbackChannel IAgent_getModuleFeedback() {
		return feedback;
	}

	public ConfigurationManager IAgent_getConfigurationManager() {
		return configurationManager;
	}

	public Object IAgent_getStringLocalizer() {
		return null;
	}
}
