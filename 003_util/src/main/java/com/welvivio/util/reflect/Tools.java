package com.welvivio.util.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Tools {
	
	/**
	 * Set once in the static block; null when the lookup fails for any reason, and getCallerClass
	 * then returns null.
	 */
	private final static Method GETCALLERCLASS_METHOD;
	
	static {

		Method m = null;
		try {
			Class c = Class.forName("sun.reflect.Reflection");
			m = c.getMethod("getCallerClass", new Class[]{int.class});
		} catch (NoSuchMethodError e) {
		} catch (LinkageError e) {
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (SecurityException e) {
		}
		GETCALLERCLASS_METHOD = m;	
	}
	
	// Current class don't need to be instantiated!
	private Tools() {
	}

	public static Class getCallerClass(int depth) {
		if (GETCALLERCLASS_METHOD != null) {
			try {
				// Passes depth + 1 to count this method's own frame. Invocation failures fall
				// through to null.
				Class cc = (Class) GETCALLERCLASS_METHOD.invoke(null, new Integer(depth+1));
				return cc;
			} catch (LinkageError e) {
			} catch (IllegalAccessException e) {
			} catch (IllegalArgumentException e) {
			} catch (InvocationTargetException e) {
			}
		}
		return null;
	}
	
}
