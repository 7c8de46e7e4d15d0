/*
 * Supplies HTTP backend details for an intercepted OkHttp call by walking the live objects through
 * reflection. URI and method come from argument 0 through request(), then url() and uri() for the
 * URI, or method() for the verb. Status code and message come from the call's return value through
 * code() and message(). One shared instance is handed out. The static init registers a hot
 * property for query masking the first time it runs, and the setter logs each new value through
 * the stored agent. Every lookup falls back to a default value instead of throwing.
 */
package com.ca.apm.agent.extension.okhttp;

import com.ca.apm.agent.extension.okhttp.util.OkHttpUtil;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.backend.http.dataresolver.HttpDataResolver;
import com.wily.introscope.agent.trace.backendprotocols.BackendProtocolsConstants;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.hot.BooleanConfigurationProperty;
import com.wily.util.properties.hot.ConfigurationManager;

import java.net.URI;

public class OkHttpDataResolver implements HttpDataResolver {
	
	/**
	 * Static so that the static setter, invoked from the hot-property callback, can reach the
	 * agent's logger. It is assigned by init, which must run before setMaskParameterValue is
	 * called.
	 */
	private static IAgent fAgent;
	private static boolean initialized = false;
	protected IModuleFeedbackChannel log;
	
	private static boolean maskParameterValue;
	
	public static final String OKHTTP_PARAMETER_MASK_HOTPROPERTY_KEY = "introscope.agent.okhttp.maskQueryParameters";
	public static final boolean OKHTTP_PARAMETER_MASK_HOTPROPERTY_KEY_DEFAULT_VAL = true;

	
	private static final HttpDataResolver instance = new OkHttpDataResolver();

	private OkHttpDataResolver() {
		
	}
	
	public static HttpDataResolver getInstance() {
		return instance;
	}

	public static void init(IAgent agent) {
		fAgent = agent;
		// This guard makes the property registration happen once, however often init is called.
		// fAgent is still overwritten on every call.
		if(!initialized){
			initialize();
			initialized = true;
		}
	}

	private static void initialize() {
		ConfigurationManager configManager = fAgent.IAgent_getConfigurationManager();
		
		// The anonymous subclass overrides set, so each value the configuration manager delivers
		// for this key is cast to Boolean and stored through setMaskParameterValue.
		BooleanConfigurationProperty okhttpParameterMaskProperty = new BooleanConfigurationProperty(OKHTTP_PARAMETER_MASK_HOTPROPERTY_KEY, OKHTTP_PARAMETER_MASK_HOTPROPERTY_KEY_DEFAULT_VAL, "Default boolean value for Parameter Mask in OkHttp Extension" , true, true, 
								fAgent.IAgent_getModuleFeedback(), OkHttpUtil.module, fAgent.IAgent_getStringLocalizer()) {
			
			@Override
			public void set(Object newParameterMaskValue) {
				OkHttpDataResolver.setMaskParameterValue((Boolean) newParameterMaskValue);
			}
		};
		configManager.add(okhttpParameterMaskProperty, true);
	}

	public static boolean getMaskParameterValue() {
		return maskParameterValue;
	}

	public static void setMaskParameterValue(boolean maskParameterValue) {
		OkHttpDataResolver.maskParameterValue = maskParameterValue;
		if(fAgent.IAgent_getModuleFeedback().isDebugEnabled(OkHttpUtil.module)){
			fAgent.IAgent_getModuleFeedback().debug(OkHttpUtil.module, "Mask Parameter value set at: " + maskParameterValue);
		}
	}

	public URI getUri(IAgent agent, InvocationData invocationData) {
		// The logger is refreshed from the agent argument on every call, because the single shared
		// instance has no agent of its own.
		this.log = agent.IAgent_getModuleFeedback();
		// This is the fallback result. If any step yields null, a non-URI, or throws, including a
		// URISyntaxException from the masked string, this value is returned.
		URI uri = BackendProtocolsConstants.UNKNOWN_URI;
		try {
			Object chainObject = OkHttpUtil.getChainObject(invocationData, log);
			if (null != chainObject) {
				Object requestObject = OkHttpUtil.getRequestObject(chainObject, log);
				if (null != requestObject) {
					Object httpUrlObject = OkHttpUtil.getHttpUrlObject(requestObject, log);
					if(null != httpUrlObject){
						Object uriObject = OkHttpUtil.getUriObject(httpUrlObject, log);
						if(uriObject instanceof URI){
							String uriString = getUriString(agent,uriObject);
							uri = new URI(uriString);
						}						
					}
				}
			}
		} catch (Exception e) {
			log.error(OkHttpUtil.module, "Exception in getUri of OkHttpDataResolver: ", e);
		}
		if (log.isTraceEnabled(OkHttpUtil.module)) {
			log.debug(OkHttpUtil.module, "Uri returned from okhttp: " + uri);
		}
		return uri;
	}
	
	public String getHttpMethod(IAgent agent, InvocationData invocationData) {
		try {
			this.log = agent.IAgent_getModuleFeedback();
			Object chainObject = OkHttpUtil.getChainObject(invocationData, log);
			if (null == chainObject) {
				return null;
			}
			Object requestObject = OkHttpUtil.getRequestObject(chainObject, log);
			if (null == requestObject) {
				return null;
			}
			Object httpMethod = OkHttpUtil.getHttpMethodFromRequest(requestObject, log);
			// A null or non-String result from method() is reported as null rather than cast.
			if (!(httpMethod instanceof String)) {
				return null;
			} else {
				return (String) httpMethod;
			}
		} catch (Exception e) {
			log.error(OkHttpUtil.module, "Error in getHttpMethod", e);
			return null;
		}
	}

	public int getHttpStatusCode(IAgent agent, InvocationData invocationData) {
		// The result stays -1 when there is no return value or code() returns null. A non-Integer
		// code fails the cast, is logged, and also leaves -1.
		int returnStatusCode = -1;
		try {
			this.log = agent.IAgent_getModuleFeedback();
			Object responseObject = OkHttpUtil.getResponseObject(invocationData, log);
			if (null != responseObject) {
				Object codeObject = OkHttpUtil.getCodeObject(responseObject, log);
				if(codeObject != null){
					returnStatusCode = (Integer) codeObject;
				}

			}
		} catch (Exception e) {
			log.error(OkHttpUtil.module, "Error in getHttpStatusCode", e);
		}
		return returnStatusCode;
	}

	public String getHttpStatusMessage(IAgent agent, InvocationData invocationData) {
		this.log = agent.IAgent_getModuleFeedback();
		try {
			Object responseObject = OkHttpUtil.getResponseObject(invocationData, log);
			if (null == responseObject) {
				return null;
			}
			Object messageObject = ReflectionUtils.invokeMethodOnObject(responseObject, "message", new Class[] {},
					new Object[] {});
			if (log.isDebugEnabled(OkHttpUtil.module)) {
				log.debug(OkHttpUtil.module, "Value of message object: " + messageObject);
			}
			if (messageObject == null) {
				return null;
			}
			// A non-String message throws ClassCastException, which is caught below and turns into
			// null.
			return (String) messageObject;
		} catch (Exception e) {
			log.error(OkHttpUtil.module, "Error in getHttpStatusMessage", e);
			return null;
		}
	}

	private String getUriString(IAgent agent, Object uriObject) {
			String uriString = uriObject.toString();
			String mask = agent.IAgent_getConfigurationManager().getProperty(OKHTTP_PARAMETER_MASK_HOTPROPERTY_KEY);
			if ((null == mask) || (!mask.equals("false"))) {
				uriString = OkHttpUtil.maskQueryParameters(uriString);
			}
			return uriString;
	}

}
