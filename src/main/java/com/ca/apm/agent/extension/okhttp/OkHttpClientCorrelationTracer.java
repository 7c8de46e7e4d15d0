/*
 * Adds a correlation header to outgoing HTTP requests when a traced call starts. The invocation
 * object is treated as a request builder, and its header(String, String) method is invoked by
 * reflection with the name "CorID" and a newly generated outgoing correlation id. Setting the
 * agent property com.wily.introscope.agent.httpheaderinsertion.enabled to exactly "false" turns
 * insertion off. Finishing a trace does nothing.
 */
package com.ca.apm.agent.extension.okhttp;

import com.ca.apm.agent.extension.okhttp.util.OkHttpUtil;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.ASingleInstanceTracerFactory;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.ReentrancyLevel;
import com.wily.introscope.agent.transactiontrace.CorrelationId;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.AttributeListing;

public class OkHttpClientCorrelationTracer extends ASingleInstanceTracerFactory {

	private final IAgent agent;
	/**
	 * Set after the first disabled-insertion warning, so the warning is logged once per tracer
	 * instance rather than on every traced call.
	 */
	private boolean warningLogged = false;
	private static final String CORRELATION_ID = "CorID";
	 protected final IModuleFeedbackChannel log;

	public OkHttpClientCorrelationTracer(IAgent agent, AttributeListing parameters,
			ProbeIdentification probe, Object sampleTracedObject) {
		super(agent, parameters, probe, sampleTracedObject);
		this.agent = agent;
		this.log = agent.IAgent_getModuleFeedback();
	}

	@Override
	public void ITracer_startTrace(int tracerIndex, InvocationData data) {
		log.debug(OkHttpUtil.module, "Start trace of OkhttpClientCorrelationTracer");
		// The property is read on each call rather than cached. Only the exact lowercase string
		// "false" disables insertion; a missing property or any other value leaves it enabled.
		String httpheaderinsertion_enabled = agent
				.IAgent_getConfigurationManager().getProperty("com.wily.introscope.agent.httpheaderinsertion.enabled");
		if (null != httpheaderinsertion_enabled && httpheaderinsertion_enabled.equals("false")) {
			if (!warningLogged) {
				log.warn(
						"com.wily.introscope.agent.httpheaderinsertion.enabled is set to false, no correlation id will be sent");
				warningLogged = true;
			}
			return;
		}

		try {
			Object builder = data.getInvocationObject();
			if (log.isDebugEnabled(OkHttpUtil.module)) {
				log.debug(OkHttpUtil.module, "OkhttpClientCorrelationTracer builder " + builder); // NOI18N
			}

			if (null != builder) {
				// A fresh correlation id is built for each call. If the builder lacks
				// header(String, String) or the call fails, the exception is caught below and
				// logged rather than thrown.
				String correlationString = new CorrelationId().getOutgoingCorrelationIdStrippedForHeader();
				ReflectionUtils.invokeMethodOnObject(builder, "header", //$NON-NLS-1$
						new Class[] { String.class, String.class }, new Object[] { CORRELATION_ID, correlationString });
				if (log.isDebugEnabled(OkHttpUtil.module)) {
					log.debug(OkHttpUtil.module, "OkhttpClientCorrelationTracer correlationString " + correlationString); // NOI18N
				}
			}
		} catch (Exception e) {
			log.error(OkHttpUtil.module, "Error Occurred in Start trace of OkhttpClientCorrelationTracer ", e); // NOI18N

		}
	}

	@Override
	public void ITracer_finishTrace(int tracerIndex, InvocationData data) {
	}

	@Override
	public ReentrancyLevel ITracerFactory_getReentrancyLevel() {
		return ReentrancyLevel.kNone;
	}

	@Override
	public boolean ITracerFactory_isShutoff() {
		return false;
	}

}
