package com.welvivio.util.io;

/**
 * Client-side pair of handles for receiving data from a server.
 */
public interface IDownloadConnection
{
	/**
	 * Returns an input handle to receive data from server.
	 */
	public IObjectInputHandle getInputHandle();

	/**
	 * Returns an output handle which contains info needed by server for connection. Should
	 * be serializable.
	 */
	public IObjectOutputHandle getOutputHandle();

	/**
	 * Set a property on the output handle
	 * @param key The property name
	 * @param value The property value
	 */
	public void setProperty(String key, Object value);
}
