/*
 * Closable sink that can be handed a Throwable. Its unchecked ClientAbortException is thrown by
 * CircularObjectBuffer.put once aborted.
 */
package com.welvivio.util.io;

public interface ISink
{
	public void close();

	public Throwable raise(Throwable t);
	
	public static class ClientAbortException extends RuntimeException {
		public ClientAbortException(String msg) {
			super(msg);
		}
		
		public ClientAbortException() {}
	}
}
