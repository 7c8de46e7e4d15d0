package com.wily.introscope.agent.trace.backend.http.dataresolver;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;

import java.net.URI;

/**
 * Stand-in for the host agent's API, not shipped in the extension jar: how the agent's HTTP
 * backend tracer asks a resolver about one call.
 */
public interface HttpDataResolver {

	URI getUri(IAgent agent, InvocationData invocationData);

	String getHttpMethod(IAgent agent, InvocationData invocationData);

	int getHttpStatusCode(IAgent agent, InvocationData invocationData);

	String getHttpStatusMessage(IAgent agent, InvocationData invocationData);
}
