package com.welvivio.util.reflect;

public class Tools {
	
	/**
	 * Walks the stack with the class of each frame.
	 */
	private final static StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
	
	// Current class don't need to be instantiated!
	private Tools() {
	}

	/**
	 * The class of the caller of this method, depth frames further up: 0 names the direct caller,
	 * 1 its caller. Null when the stack is not that deep.
	 */
	public static Class getCallerClass(int depth) {
		return (Class) WALKER.walk(frames -> frames.skip(depth + 1).findFirst())
			.map(StackWalker.StackFrame::getDeclaringClass).orElse(null);
	}
	
}
