/*
 * Receives Status snapshots from a SystemMonitor, copies every reading into fields, and writes one
 * comma-separated line to a log4j logger whenever any reading meets its alert threshold. The
 * constructor logs a header line naming the columns, then obtains the monitor with itself as the
 * argument. Each refreshDisplay call asks the monitor to refresh, overwrites the fields, runs
 * thresholdReached, and formats memory figures as whole megabytes through toMB. The percentage
 * threshold setters ignore values above MAX_USAGE, and setRefreshRateMilliseconds stores the
 * interval and forwards it to the monitor.
 */
package com.welvivio.util.log;

import com.welvivio.systemmonitor.Status;
import com.welvivio.systemmonitor.SystemMonitor;
import com.welvivio.systemmonitor.SystemMonitorListener;

public class SystemMonitorLogger implements SystemMonitorListener {
	/**
	 * The upper bound of the CPU usage to be expressed in percent
	 */
	public static final short SYSCPU_MAX_VALUE = 100;

	/** The memory units of measure */
	public static final String MEMORYUNITS = "MB";

	/** The absolute percent usage maximum */
	public static final short MAX_USAGE = 100;

	/** The default refresh rate */
	public static final int DEFAULT_REFRESH_RATE_MILLISECONDS = 2000;
	/** The minimum allowed refresh interval */
	public static final int MIN_REFRESH_INTERVAL = 500;
	/** The maximum allowed refresh interval (1 minute) */
	public static final int MAX_REFRESH_INTERVAL = 60000;
	/** The default Virtual Memory usage alert threshold (50) */
	public static final short DEFAULT_VIRTUAL_MEMORY_USAGE_THRESHOLD = 50;
	/** The default Physical Memory usage alert threshold (50) */
	public static final short DEFAULT_PHYSICAL_MEMORY_USAGE_THRESHOLD = 50;
	/** The default Swap usage alert threshold (50) */
	public static final short DEFAULT_SWAP_MEMORY_USAGE_THRESHOLD = 50;
	/** The default CPU usage alert threshold (50) */
	public static final short DEFAULT_CPU_USAGE_THRESHOLD = 50;
	/** The default running processes alert threshold (50) */
	public static final long DEFAULT_RUNNING_PROCESSES_THRESHOLD = 50;
	/** The default JVM memory usage alert threshold (50) */
	private static final short DEFAULT_JVM_MEMORY_USAGE_THRESHOLD = 50;

	/** The default JVM running threads alert threshold (50) */
	private static final long DEFAULT_JVM_RUNNING_THREADS_THRESHOLD = 50;

	/**
	 * Obtained in the constructor. refreshDisplay and setRefreshRateMilliseconds both dereference
	 * it, so both need the constructor to have finished.
	 */
	protected SystemMonitor systemMonitor;

	/**
	 * Callable only inside this class. Code elsewhere must use the public constructor, which sets
	 * the logger and the monitor.
	 */
	private SystemMonitorLogger() {

	}


	/** The refresh rate in milliseconds */
	protected int refreshRateMilliseconds = 50;

	/**
	 * Most of these are percentages compared with a usage ratio. runningProcessesThreshold and
	 * jvmRunningThreadsThreshold are plain counts compared directly with the readings.
	 */
	protected short virtualMemoryUsageThreshold = DEFAULT_VIRTUAL_MEMORY_USAGE_THRESHOLD;
	protected short physicalMemoryUsageThreshold = DEFAULT_PHYSICAL_MEMORY_USAGE_THRESHOLD;
	protected short swapUsageThreshold = DEFAULT_SWAP_MEMORY_USAGE_THRESHOLD;
	protected short systemCpuUsageThreshold = DEFAULT_CPU_USAGE_THRESHOLD;
	protected long runningProcessesThreshold = DEFAULT_RUNNING_PROCESSES_THRESHOLD;
	protected short jvmMemoryUsageThreshold = DEFAULT_JVM_MEMORY_USAGE_THRESHOLD;
	protected long jvmRunningThreadsThreshold = DEFAULT_JVM_RUNNING_THREADS_THRESHOLD;



	/** The Virtual memory total */
	protected long virtualMemoryTotal = 0L;

	/** The Physical memory total */
	protected long physicalMemoryTotal = 0L;

	/** The Swap Total */
	protected long swapTotal = 0L;

	/** The Virtual memory usage */
	protected long virtualMemoryUsage = 0L;

	/** The Physical memory usage */
	protected long physicalMemoryUsage = 0L;

	/** The Swap usage */
	protected long swapUsage = 0L;

	/** The system Cpu Usage */
	protected long systemCpuUsage = 0L;

	/** The Running Processes */
	protected long runningProcesses = 0L;

	/** The JVM total memory */
	protected long jvmTotalMemory = 0L;

	/** The JVM free memory */
	protected long jvmFreeMemory = 0L;

	/** The JVM used memory */
	protected long jvmUsedMemory = 0L;
	
	/** The JVM max memory */
	protected long jvmMaxMemory = 0L;
	
	/** The JVM running threads */
	protected long jvmRunningThreads = 0L;
	
	/**
	 * Receives the header line and every record. A null logger fails with a NullPointerException
	 * at the header call in the constructor.
	 */
	protected org.apache.log4j.Logger logger;
	
	/**
	 * Written verbatim as the first column of each record.
	 */
	protected String loggerType;

	/**
	 * Constructor
	 * 
	 * @throws Exception
	 */
	public SystemMonitorLogger(org.apache.log4j.Logger logger, String loggerType, 
			boolean autoRefresh
			) throws Exception {

		this.logger = logger;
		
		this.loggerType = loggerType;
		
		
		// The column names are in the same order as the values refreshDisplay appends. Adding or
		// moving a column means changing both places, or the header and the records no longer line
		// up.
		StringBuffer headerLine = new StringBuffer();
		headerLine.append("loggerType, ");
		headerLine.append("physicalMemoryTotal, ");
		headerLine.append("physicalMemoryUsage, ");

		headerLine.append("virtualMemoryTotal, ");
		headerLine.append("virtualMemoryUsage, ");
		headerLine.append("swapTotal, ");
		headerLine.append("swapUsage, ");
		headerLine.append("systemCpuUsage %, ");
		headerLine.append("runningProcesses, ");
		
		headerLine.append("jvmTotalMemory, ");
		headerLine.append("jvmUsedMemory, ");
		headerLine.append("jvmRunningThreads");

		logger.info(headerLine.toString());
		
		// Runs only after the header is logged. Until this returns, systemMonitor is null.
		systemMonitor = SystemMonitor.getInstance(this); 

		
	}

	/**
	 * Ratio tests use float division times 100, truncated to int. For example, 3 GiB used of 8 GiB
	 * gives 37.5, then 37, which is below 50. CPU usage is compared directly, so it must already
	 * be a percentage. When a total is 0, a usage of 0 gives NaN, which casts to 0, and a positive
	 * usage gives Infinity, which casts to Integer.MAX_VALUE and so counts as reached. The checks
	 * short-circuit at the first one that is true.
	 */
	protected boolean thresholdReached() {
		return (
		((int)(((float)virtualMemoryUsage/ (float)virtualMemoryTotal) * 100) >= virtualMemoryUsageThreshold) || 
		((int)(((float)physicalMemoryUsage/ (float)physicalMemoryTotal) * 100) >= physicalMemoryUsageThreshold) ||
		((int)(((float)swapUsage/ (float)swapTotal) * 100) >= swapUsageThreshold) || 
		(systemCpuUsage >= systemCpuUsageThreshold) || 
		(runningProcesses >= runningProcessesThreshold) || 
		((int)(((float)jvmUsedMemory/ (float)jvmTotalMemory) * 100) >= jvmMemoryUsageThreshold) ||
		(jvmRunningThreads >= jvmRunningThreadsThreshold)
		)?true:false;
		
	}

	  /**
	   * The shift right by 20 divides by 1,048,576 and truncates. For example, 5,368,709,120 bytes
	   * gives "5120 MB" and 1,572,863 bytes gives "1 MB".
	   */
	  private String toMB(long memoryInBytes) {
	      StringBuffer mem = new StringBuffer(String.valueOf(memoryInBytes >> 20));
	        mem.append(" ");
	        mem.append(MEMORYUNITS);
	        return mem.toString();
	    }


	@Override
	public void refreshDisplay(Status status) {

		// Called on every notification, before the snapshot is read.
		systemMonitor.refresh();
	
		
		// Every reading field is overwritten from the snapshot. Values set through the setters
		// below therefore last only until the next refreshDisplay.
		this.virtualMemoryTotal = status.getVirtualMemoryTotal();
		this.physicalMemoryTotal = status.getPhysicalMemoryTotal();
		this.swapTotal = status.getSwapTotal();

		/* Memory data */

		this.virtualMemoryUsage = status.getVirtualMemoryUsage();
		this.physicalMemoryUsage = status.getPhysicalMemoryUsage();
		this.swapUsage = status.getSwapUsage();

		/* System CPU data */
		this.systemCpuUsage = status.getSystemCpuUsage();

		/* System process data */
		this.runningProcesses = status.getRunningProcesses();
		
		/* Jvm memory data */
		this.jvmTotalMemory = status.getJvmTotalMemory();
		this.jvmFreeMemory = status.getJvmFreeMemory();
		this.jvmUsedMemory = status.getJvmUsedMemory();
		this.jvmMaxMemory = status.getJvmMaxMemory();

		/* Jvm running threads */
		this.jvmRunningThreads = status.getJvmRunningThreads();
		
		// A record is written only when at least one reading meets its threshold. Otherwise the
		// snapshot stays in the fields and nothing is logged.
		if (thresholdReached()) {
			StringBuffer logRecord = new StringBuffer();
			logRecord.append(loggerType).append(", ");
			logRecord.append(toMB(physicalMemoryTotal)).append(", ");
			logRecord.append(toMB(physicalMemoryUsage)).append(", ");

			logRecord.append(toMB(virtualMemoryTotal)).append(", ");
			logRecord.append(toMB(virtualMemoryUsage)).append(", ");
			logRecord.append(toMB(swapTotal)).append(", ");
			logRecord.append(toMB(swapUsage)).append(", ");
			// CPU usage is appended as a raw number followed by %, not through toMB.
			logRecord.append(systemCpuUsage).append("%, ");
			logRecord.append(runningProcesses).append(", ");

			logRecord.append(toMB(jvmTotalMemory)).append(", ");
			logRecord.append(toMB(jvmUsedMemory)).append(", ");

			logRecord.append(jvmRunningThreads);

			logger.info(logRecord.toString());
		}
	}


	/**
	 * The reading setters only store a value. They neither run the threshold check nor log
	 * anything.
	 */
	public void setJvmFreeMemory(long jvmFreeMemory) {
		this.jvmFreeMemory = jvmFreeMemory;
	}


	public void setJvmMaxMemory(long jvmMaxMemory) {
		this.jvmMaxMemory = jvmMaxMemory;
	}


	public void setJvmRunningThreads(long jvmRunningThreads) {
		this.jvmRunningThreads = jvmRunningThreads;
	}


	public void setJvmTotalMemory(long jvmTotalMemory) {
		this.jvmTotalMemory = jvmTotalMemory;
	}


	public void setJvmUsedMemory(long jvmUsedMemory) {
		this.jvmUsedMemory = jvmUsedMemory;
	}


	public void setPhysicalMemoryTotal(long physicalMemoryTotal) {
		this.physicalMemoryTotal = physicalMemoryTotal;
	}


	public void setPhysicalMemoryUsage(long physicalMemoryUsage) {
		this.physicalMemoryUsage = physicalMemoryUsage;
	}


	/**
	 * The argument becomes the running process count that is compared with
	 * runningProcessesThreshold.
	 */
	public void setRunningProcesses(long runningThreads) {
		this.runningProcesses = runningThreads;
	}


	public void setSwapTotal(long swapTotal) {
		this.swapTotal = swapTotal;
	}


	public void setSwapUsage(long swapUsage) {
		this.swapUsage = swapUsage;
	}


	public void setSystemCpuUsage(long systemCpuUsage) {
		this.systemCpuUsage = systemCpuUsage;
	}


	public void setVirtualMemoryTotal(long virtualMemoryTotal) {
		this.virtualMemoryTotal = virtualMemoryTotal;
	}


	public void setVirtualMemoryUsage(long virtualMemoryUsage) {
		this.virtualMemoryUsage = virtualMemoryUsage;
	}


    /**
     * Values above MAX_USAGE are ignored and the previous threshold is kept. Zero or negative
     * values are accepted and make the JVM memory test pass for any non-negative reading.
     */
    public void setJvmMemoryUsageThreshold(short jvmMemoryUsageThreshold) {
    	if (jvmMemoryUsageThreshold <= MAX_USAGE) {
        	this.jvmMemoryUsageThreshold = jvmMemoryUsageThreshold;
    	}
    }




	/**
	 * Sets the JVM Running Threads threshold
	 * 
	 * @param jvmRunningThreadsThreshold
	 *            the JVM Running Threads threshold
	 */
	public void setJvmRunningThreadsThreshold(long jvmRunningThreadsThreshold) {
	    	// Any long is accepted, because this threshold is a thread count rather than a
	    	// percentage.
	    	this.jvmRunningThreadsThreshold = jvmRunningThreadsThreshold;
	}
	


    /**
     * Values above MAX_USAGE are dropped without notice, and lower values, including negative
     * ones, are stored.
     */
    public void setPhysicalMemoryUsageThreshold(short physicalMemoryUsageThreshold) {
    	if (physicalMemoryUsageThreshold <= MAX_USAGE) {
        	this.physicalMemoryUsageThreshold = physicalMemoryUsageThreshold;
    	}
    }




	/**
	 * Sets the running processes alert threshold
	 * 
	 * @param threshold
	 *            the running processes alert threshold
	 */
    public void setRunningProcessesThreshold(long threshold) {
        	// This is a process count, so there is no range check.
        	this.runningProcessesThreshold = threshold;
    }



    /**
     * Values above MAX_USAGE leave the current swap threshold unchanged.
     */
    public void setSwapUsageThreshold(short percentSwapUsageThreshold) {
    	if (percentSwapUsageThreshold <= MAX_USAGE) {
        	this.swapUsageThreshold = percentSwapUsageThreshold;
    	}
    }


    /**
     * Values above MAX_USAGE are ignored. The threshold is compared with systemCpuUsage as is,
     * with no ratio.
     */
    public void setSystemCpuUsageThreshold(short percentSystemCpuUsageThreshold) {
    	if (percentSystemCpuUsageThreshold <= MAX_USAGE) {
        	this.systemCpuUsageThreshold = percentSystemCpuUsageThreshold;
    	}
    	
    }


    /**
     * Values above MAX_USAGE leave the current virtual memory threshold unchanged.
     */
    public void setVirtualMemoryUsageThreshold(short percentUsageThreshold) {
    	if (percentUsageThreshold <= MAX_USAGE) {
        	this.virtualMemoryUsageThreshold = percentUsageThreshold;
    	}
    }

	
	/**
	 * Returns the last value passed to setRefreshRateMilliseconds, or the field's initial 50. The
	 * value is not read back from the monitor.
	 */
	public int getRefreshRateMilliseconds() {
		return refreshRateMilliseconds;
	}



	public void setRefreshRateMilliseconds(int refreshRateMilliseconds) {
		// The assignment expression stores the value and passes that same value to the monitor. It
		// is used as given, with no clamping to MIN_REFRESH_INTERVAL or MAX_REFRESH_INTERVAL here.
		this.systemMonitor.setRefreshInterval(this.refreshRateMilliseconds = refreshRateMilliseconds);
	}
    
}
