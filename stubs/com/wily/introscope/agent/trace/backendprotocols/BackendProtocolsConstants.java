package com.wily.introscope.agent.trace.backendprotocols;

import java.net.URI;

/**
 * Stand-in for the host agent's API, not shipped in the extension jar.
 */
public class BackendProtocolsConstants {

	/** What a resolver gives when it cannot tell the URI. */
	public static final URI UNKNOWN_URI = URI.create("unknown:/");
}
