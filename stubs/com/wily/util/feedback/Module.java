package com.wily.util.feedback;

/**
 * Stand-in for the host agent's API, not shipped in the extension jar: the name a log line is
 * written under.
 */
public class Module {

	private final String name;

	public Module(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
