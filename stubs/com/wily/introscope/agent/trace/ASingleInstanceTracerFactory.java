package com.wily.introscope.agent.trace;

import com.wily.introscope.agent.IAgent;
import com.wily.util.properties.AttributeListing;

/**
 * Stand-in for the host agent's API, not shipped in the extension jar: a tracer that the agent
 * creates once and calls at the start and finish of each traced call.
 */
public abstract class ASingleInstanceTracerFactory {

	public ASingleInstanceTracerFactory(IAgent agent, AttributeListing parameters, ProbeIdentification probe,
			Object sampleTracedObject) {
	}

	public abstract void ITracer_startTrace(int tracerIndex, InvocationData data);

	public abstract void ITracer_finishTrace(int tracerIndex, InvocationData data);

	public abstract ReentrancyLevel ITracerFactory_getReentrancyLevel();

	public abstract boolean ITracerFactory_isShutoff();
}
