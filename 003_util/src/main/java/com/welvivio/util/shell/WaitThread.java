/*
 * Blocks on Process.waitFor so a caller can poll isAlive; the thread ends when the process exits
 * or when it is interrupted.
 */
package com.welvivio.util.shell;

public class WaitThread extends Thread {
    private Process _p;

    public WaitThread(Process p) {
        _p = p;
    }

    public void run() {
        try {
            _p.waitFor();
        } catch (InterruptedException ex) {
            System.out.println("Interrupted!");
        } catch (RuntimeException ex1) {
            ex1.printStackTrace();
        }
    }
}
