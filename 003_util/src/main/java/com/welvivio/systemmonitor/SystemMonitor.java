package com.welvivio.systemmonitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one system monitor: its own thread takes a sample every refresh interval and hands it to
 * the listeners.
 */
public class SystemMonitor implements Runnable {
	private static SystemMonitor instance;

	/**
	 * Copy-on-write lets listeners be added while the monitor thread iterates over them.
	 */
	private final List listeners = new CopyOnWriteArrayList();
	private volatile int refreshInterval = 2000;
	private volatile Status status;

	private SystemMonitor() {
		Thread t = new Thread(this, "SystemMonitor");
		// A daemon thread, so the monitor never keeps the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Synchronized so that concurrent first callers share one monitor; a listener passed twice is
	 * called twice per sample.
	 */
	public static synchronized SystemMonitor getInstance(SystemMonitorListener listener) {
		if (instance == null) instance = new SystemMonitor();
		instance.listeners.add(listener);
		return instance;
	}

	/**
	 * Takes a new sample, handed to the listeners at the next interval; no listener is called here.
	 */
	public void refresh() {
		status = new Status();
	}

	public void setRefreshInterval(int millis) {
		refreshInterval = millis;
	}

	public void run() {
		try {
			while (true) {
				// The interval is read on each turn, so a change takes effect after the current
				// sleep.
				Thread.sleep(refreshInterval);
				Status s = status;
				if (s == null) s = new Status();
				// Clearing the pending sample means the next turn samples anew unless refresh is
				// called again.
				status = null;
				for (Object l : listeners) ((SystemMonitorListener) l).refreshDisplay(s);
			}
		} catch (InterruptedException e) {
			// the monitor stops with its thread
		}
	}
}
