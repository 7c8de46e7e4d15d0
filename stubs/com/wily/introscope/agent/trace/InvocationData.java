package com.wily.introscope.agent.trace;

/**
 * Stand-in for the host agent's API, not shipped in the extension jar: what the agent hands a
 * tracer or resolver for one traced call.
 */
public class InvocationData {

	private final Object invocationObject;
	private final Object[] parameters;
	private final Object returnValue;

	public InvocationData(Object invocationObject, Object[] parameters, Object returnValue) {
		this.invocationObject = invocationObject;
		this.parameters = parameters;
		this.returnValue = returnValue;
	}

	public Object getInvocationObject() {
		return invocationObject;
	}

	public Object getInvocationParameterAsObject(int index) {
		return parameters[index];
	}

	public Object getInvocationReturnValueAsObject() {
		return returnValue;
	}
}
