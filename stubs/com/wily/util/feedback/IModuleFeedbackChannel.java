package com.wily.util.feedback;

/**
 * Stand-in for the host agent's API, not shipped in the extension jar: the agent's log.
 */
public interface IModuleFeedbackChannel {

	boolean isDebugEnabled(Module module);

	boolean isTraceEnabled(Module module);

	void debug(Module module, String message);

	void warn(String message);

	void error(Module module, String message, Throwable error);
}
