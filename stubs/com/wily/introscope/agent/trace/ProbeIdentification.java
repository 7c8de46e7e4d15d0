package com.wily.introscope.agent.trace;

/**
 * Stand-in for the host agent's API, not shipped in the extension jar: the traced method's probe.
 */
public class ProbeIdentification {
}
