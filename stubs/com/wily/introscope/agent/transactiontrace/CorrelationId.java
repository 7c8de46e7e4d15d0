package com.wily.introscope.agent.transactiontrace;

import java.util.UUID;

/**
 * Stand-in for the host agent's API, not shipped in the extension jar: a fresh id for each
 * outgoing call.
 */
public class CorrelationId {

	private final String id = UUID.randomUUID().toString();

	public String getOutgoingCorrelationIdStrippedForHeader() {
		return id;
	}
}
