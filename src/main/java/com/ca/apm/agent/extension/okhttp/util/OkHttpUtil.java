/*
 * Holds stateless reflection helpers for the OkHttp extension. Each getter invokes one no-argument
 * method (code, request, url, uri, method) or reads a slot of the invocation data, logs the value
 * at debug under the shared "okhttp" module, and returns it unchecked. Callers chain them and
 * handle null and exceptions themselves. maskQueryParameters replaces every query value in a URI
 * string with "???".
 */
package com.ca.apm.agent.extension.okhttp.util;

import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

import java.lang.reflect.InvocationTargetException;

public class OkHttpUtil {

	/**
	 * This is the log module used by every class in the extension, so debug output for all of them
	 * is switched on or off together.
	 */
	public static final Module module = new Module("okhttp"); //$NON-NLS-1$

	private OkHttpUtil() {

	}
	
	public static Object getCodeObject(Object responseObject, IModuleFeedbackChannel log)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Object codeObject = ReflectionUtils.invokeMethodOnObject(responseObject, "code", new Class[] {},
				new Object[] {});
		if (log.isDebugEnabled(OkHttpUtil.module)) { // NOI18N
			log.debug(OkHttpUtil.module, "Value of code object: " + codeObject); //$NON-NLS-1$
		}
		return codeObject;
	}

	public static Object getResponseObject(InvocationData invocationData, IModuleFeedbackChannel log) {
		// The intercepted call's return value, which the resolver treats as the response. It is
		// null before the call returns or for a void call.
		Object responseObject = invocationData.getInvocationReturnValueAsObject();
		if (log.isDebugEnabled(module)) { // NOI18N
			log.debug(module, "Value of response object: " + responseObject); // NOI18N $NON-NLS$
		}
		return responseObject;
	}

	public static Object getChainObject(InvocationData invocationData, IModuleFeedbackChannel log) {
		// Parameter 0 of the intercepted call, which the resolver treats as the interceptor chain.
		Object chainObject = invocationData.getInvocationParameterAsObject(0);
		if (log.isDebugEnabled(module)) { // NOI18N
			log.debug(module, "Value of chain object: " + chainObject); // NOI18N  $NON-NLS$
		}
		return chainObject;
	}

	public static Object getHttpMethodFromRequest(Object requestObject, IModuleFeedbackChannel log)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Object httpMethod = ReflectionUtils.invokeMethodOnObject(requestObject, "method", new Class[] {},
				new Object[] {});
		if (log.isDebugEnabled(module)) { // NOI18N
			log.debug(module, "Value of httpMethod object: " + httpMethod); // NOI18N
		}
		return httpMethod;
	}

	public static Object getUriObject(Object httpUrlObject, IModuleFeedbackChannel log)	
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
				Object uriObject =  ReflectionUtils.invokeMethodOnObject(httpUrlObject, "uri", new Class[] {}, new Object[] {});
				if (log.isDebugEnabled(module)) { // NOI18N
					log.debug(module, "Uri object: " + uriObject); // NOI18N
				}
				return uriObject;
			}

	public static Object getHttpUrlObject(Object requestObject, IModuleFeedbackChannel log)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
				Object httpUrlObject = ReflectionUtils.invokeMethodOnObject(requestObject, "url", new Class[] {}, new Object[] {});
				if (log.isDebugEnabled(module)) { // NOI18N
					log.debug(module, "HttpUrl object: " + httpUrlObject); // NOI18N
				}
				return httpUrlObject;
			}

	public static Object getRequestObject(Object chainObject, IModuleFeedbackChannel log)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Object requestObject = ReflectionUtils.invokeMethodOnObject(chainObject, "request", new Class[] {},
					new Object[] {});
		if (log.isDebugEnabled(module)) { // NOI18N
			log.debug(OkHttpUtil.module, "Request object: " + requestObject); // NOI18N
		}
		return requestObject;
	}		

	public static String maskQueryParameters(String original) {
		
		// The regex needs escaping because '?' is a quantifier. Only the text between the first
		// and second '?' is treated as the query.
		String[] uriParts = original.split("\\?");

		// A URI with no '?', or with nothing after it, comes back unchanged. For example, "x?"
		// splits to just ["x"] because split drops trailing empty strings.
		if (uriParts.length < 2) {
			return original;
		}
		
		String paramString = uriParts[1];	
		String[] queryParams = paramString.split("&");
		
		StringBuilder maskedQString = new StringBuilder();
		boolean first = true;
		
		for(int i=0; i < queryParams.length; i++) {
			// Only the name before the first '=' is kept. "flag" becomes "flag=???", "a=1=2"
			// becomes "a=???", and an empty pair from "&&" becomes "=???".
			String[] aParam = queryParams[i].split("=");
			
			if (first) {
				first = false;
			} else {
				maskedQString.append('&');
			}
			
			maskedQString.append(aParam[0]).append("=???");	
		}

		return (uriParts[0] + "?" + maskedQString);
	}
	
}
