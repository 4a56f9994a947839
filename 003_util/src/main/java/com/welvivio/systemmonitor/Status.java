/*
 * Takes one snapshot of machine and JVM resources when constructed and exposes it through getters.
 * Every value is read once in the constructor, so a Status never changes and a new sample needs a
 * new instance. Only classes in the same package can construct it.
 */
package com.welvivio.systemmonitor;

import java.lang.management.ManagementFactory;

/**
 * One sample of the system's and the JVM's resources; memory in bytes, CPU in percent.
 */
public class Status {
	private final long virtualMemoryTotal, virtualMemoryUsage, physicalMemoryTotal, physicalMemoryUsage;
	private final long swapTotal, swapUsage, systemCpuUsage, runningProcesses;
	private final long jvmTotalMemory, jvmFreeMemory, jvmMaxMemory, jvmRunningThreads;

	Status() {
		// The cast to the com.sun.management interface gives access to memory, swap and CPU load;
		// it throws ClassCastException on a JVM whose bean does not implement that interface.
		com.sun.management.OperatingSystemMXBean os =
			(com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		physicalMemoryTotal = os.getTotalMemorySize();
		physicalMemoryUsage = physicalMemoryTotal - os.getFreeMemorySize();
		swapTotal = os.getTotalSwapSpaceSize();
		swapUsage = swapTotal - os.getFreeSwapSpaceSize();
		// Virtual memory is derived as physical plus swap, so 16 GB of RAM and 4 GB of swap give a
		// total of 20 GB.
		virtualMemoryTotal = physicalMemoryTotal + swapTotal;
		virtualMemoryUsage = physicalMemoryUsage + swapUsage;
		// getCpuLoad yields a fraction from 0 to 1, or a negative value when the load is
		// unavailable; scaling by 100 and clamping at 0 turns 0.237 into 24 and -1 into 0.
		systemCpuUsage = Math.max(0, Math.round(os.getCpuLoad() * 100));
		runningProcesses = ProcessHandle.allProcesses().count();
		Runtime rt = Runtime.getRuntime();
		jvmTotalMemory = rt.totalMemory();
		jvmFreeMemory = rt.freeMemory();
		jvmMaxMemory = rt.maxMemory();
		jvmRunningThreads = ManagementFactory.getThreadMXBean().getThreadCount();
	}

	public long getVirtualMemoryTotal() { return virtualMemoryTotal; }
	public long getVirtualMemoryUsage() { return virtualMemoryUsage; }
	public long getPhysicalMemoryTotal() { return physicalMemoryTotal; }
	public long getPhysicalMemoryUsage() { return physicalMemoryUsage; }
	public long getSwapTotal() { return swapTotal; }
	public long getSwapUsage() { return swapUsage; }
	public long getSystemCpuUsage() { return systemCpuUsage; }
	public long getRunningProcesses() { return runningProcesses; }
	public long getJvmTotalMemory() { return jvmTotalMemory; }
	public long getJvmFreeMemory() { return jvmFreeMemory; }
	/**
	 * Used JVM memory is computed on each call from the two stored readings, so it always agrees
	 * with them.
	 */
	public long getJvmUsedMemory() { return jvmTotalMemory - jvmFreeMemory; }
	public long getJvmMaxMemory() { return jvmMaxMemory; }
	public long getJvmRunningThreads() { return jvmRunningThreads; }
}
