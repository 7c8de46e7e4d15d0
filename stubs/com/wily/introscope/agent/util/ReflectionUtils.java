package com.wily.introscope.agent.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the host agent's API, not shipped in the extension jar: calls a method by name.
 */
public class ReflectionUtils {

	private ReflectionUtils() {
	}

	public static Object invokeMethodOnObject(Object object, String methodName, Class[] parameterTypes,
			Object[] arguments) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Method method = object.getClass().getMethod(methodName, parameterTypes);
		// The object's class may be an internal one that is not public.
		method.setAccessible(true);
		return method.invoke(object, arguments);
	}
}
