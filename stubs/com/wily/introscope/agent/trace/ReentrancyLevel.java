package com.wily.introscope.agent.trace;

/**
 * Stand-in for the host agent's API, not shipped in the extension jar.
 */
public enum ReentrancyLevel {
	kNone
}
