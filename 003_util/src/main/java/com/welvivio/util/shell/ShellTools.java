/*
 * Runs external commands from a single command-line string: parseCommandLine splits it into
 * arguments, and ShellExecute starts the process. ShellExecute then returns at once, registers the
 * process for a later stopProcess, or waits through launchAndWaitFor and a WaitThread until the
 * process ends or a time limit passes. Results come back as the int codes declared below rather
 * than as exceptions. Registered processes live in a static table keyed by the exact command-line
 * string, and the methods that touch it are synchronized on the one shared instance.
 */
package com.welvivio.util.shell;

import com.welvivio.util.collection.CollectionTools;
import com.welvivio.util.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ShellTools {
    public static final int SUCCESS = 0;
    public static final int INTERRUPTED = -1;
    public static final int BADEXITVALUE = -2;
    public static final int EXCEPTION = -3;


    /**
     * Maps a command-line string to its ShellProcess. A second managed launch of the same string
     * raises the count and replaces the stored Process, so only the newest one stays reachable
     * through the table.
     */
    private static Hashtable _processes = new Hashtable();
    
    private static ShellTools _I = new ShellTools();
    public static ShellTools getSingleton() {
        return _I;
    }
    
    private ShellTools() {
        
    }
    
    /**
     * _ref counts managed launches of one command-line string and starts at 1 for the first
     * launch.
     */
    public class ShellProcess {
        public Process _process = null;
        public int _ref = 1;
    }
    
    /**
     * Launches the command line without waiting for it to finish
     */
    public int ShellExecute(String commandLine) {
        // A timeout of 0 makes the three-argument form return SUCCESS right after starting the
        // process, without waiting or reading its output.
        return ShellExecute(commandLine, 0);
    }
    
    public int ShellExecute(String commandLine, long timeout) {
        return ShellExecute(commandLine, timeout, false);
    }

    public synchronized void stopProcess(String processID) {
        ShellProcess p = null;
        
        // When the count is above 1 it is only decremented and the entry stays; at 1 or below the
        // entry is removed. The Process held in the entry is destroyed in either case, and an
        // unknown key does nothing.
        if (_processes.containsKey(processID)) {
            p = (ShellProcess)_processes.get(processID);
            if (p._ref <= 1) {
                _processes.remove(processID);
            } else {
                p._ref--;
                _processes.put(processID, p);
            }
        }
        if (p != null && p._process != null)
            p._process.destroy();
    }

    public String[] parseCommandLine(String commandLine) {
        ArrayList list = new ArrayList();
        StringBuffer buffer = null;
        boolean inquote = false;
        // Spaces and double quotes come back as tokens too, so the loop can react to them.
        // Example: a "b c"  d gives a, "b c" and d; the quotes stay in the argument, and repeated
        // spaces make no empty arguments because buffer is null between arguments.
        StringTokenizer st = new StringTokenizer(commandLine, "\" ", true);
        while (st.hasMoreTokens()) {
            String element = st.nextToken();
            if (!inquote) {
                if (element.equals(" ")) {
                    // Process current element
                    if (buffer != null) {
                        list.add(buffer.toString());
                        buffer = null;
                    }
                } else {
                    if (buffer == null) buffer = new StringBuffer();
                    buffer.append(element);
                }
            } else {
                buffer.append(element);
            }
            // The quote has already been appended in either branch before the state flips, which
            // is why quotes remain part of the argument.
            if (element.equals("\"")) {
                inquote = !inquote;
            }
        }
        // Flushes the last argument, which has no trailing space after it; an empty or all-space
        // line yields no arguments.
        if (buffer != null)
            list.add(buffer.toString());
        
        return CollectionTools.toStringArray(list);
    }

    public boolean launchAndWaitFor(Process p, long timeout) {
        return launchAndWaitFor(p, timeout, 10);
    }

    private static void drain(final InputStream in) {
        Thread t = new Thread() {
            public void run() {
                // Reading to end of stream keeps the child from blocking on a full output pipe;
                // the daemon flag lets the JVM exit while a reader is still blocked.
                byte[] buf = new byte[4096];
                try {
                    while (in.read(buf) != -1) { }
                } catch (IOException ex) {
                } finally {
                    try { in.close(); } catch (IOException ex) { }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }
    
    /**
     * Polls every tostep milliseconds until the WaitThread ends. Elapsed time is the sum of the
     * sleeps, not measured, and a timeout of 0 or less waits with no limit. Example: timeout 25
     * and step 10 give 10, 20, 30, so the wait stops after the third sleep. On timeout the waiting
     * thread is interrupted and false is returned; the process itself keeps running.
     */
    public boolean launchAndWaitFor(Process p, long timeout, int tostep) {
        WaitThread t = new WaitThread(p);

        t.start();
        long time = 0;
        while (true) {
            try {
                Thread.sleep(tostep);
            } catch (InterruptedException ex1) {
                // An interrupt here is only reported; the loop keeps polling.
                System.out.println("launchAndWaitFor interrupted!");
            }
            if (!t.isAlive())
                break;
            if (timeout > 0) {
                time += tostep;
                if (time > timeout)
                    break;
            }
        }
        if (t.isAlive()) {
            t.interrupt();
            return false;
        }
        return true;        
    }
    
    public synchronized int ShellExecute(String commandLine, long timeout, boolean manageThread) {
        Logger.logInfo("Run " + commandLine);
        String[] cmdarray = parseCommandLine(commandLine);
        try {
            Process p = Runtime.getRuntime().exec(cmdarray);
            // Managed launches return at once and never read the process output; they are ended
            // through stopProcess with the same command-line string.
            if (manageThread) {
                ShellProcess sp = null;
                if (_processes.containsKey(commandLine)) {
                    sp = (ShellProcess)_processes.get(commandLine);
                    sp._ref++;
                } else {
                    sp = new ShellProcess();
                }
                sp._process = p;
                _processes.put(commandLine, sp);
                return SUCCESS;
            } else {
                // Output is drained only when waiting, and before the wait starts, so a process
                // that writes a lot cannot stall the wait.
                if (timeout <= 0) return SUCCESS;
                drain(p.getInputStream());
                drain(p.getErrorStream());

                if (!launchAndWaitFor(p, timeout))
                    return INTERRUPTED;
                // Reached only after launchAndWaitFor reported that the process ended, so
                // exitValue does not throw IllegalThreadStateException.
                if (p.exitValue() == 0)
                    return SUCCESS;
                else
                    return BADEXITVALUE;
            }
        } catch (Exception ex) {
            // Any failure to start the process, such as an unknown program, is reported as
            // EXCEPTION.
            ex.printStackTrace();
            return EXCEPTION;
        }
    }    
}
