package com.welvivio.systemmonitor;

/**
 * Told of every sample the system monitor takes.
 */
public interface SystemMonitorListener {
	/**
	 * Called on the monitor's own thread, not the caller's.
	 */
	void refreshDisplay(Status status);
}
