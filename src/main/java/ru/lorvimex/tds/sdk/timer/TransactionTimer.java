/*
 * Runs a one-shot timeout for a single transaction on its own named thread. After timeoutMillis
 * the thread runs onTimeout, unless cancel() interrupts the sleep first, in which case it only
 * logs the interruption. The thread is built in the constructor but only runs after start(). Both
 * start() and cancel() lock the instance while reading or setting started.
 */
package ru.lorvimex.tds.sdk.timer;

import ru.lorvimex.tds.sdk.log.LogLevel;
import ru.lorvimex.tds.sdk.log.SdkLogger;

public class TransactionTimer {

    public final Thread thread;
    public boolean started;

    /**
     * A static counter appended to thread names keeps them distinct for the same transaction,
     * giving for example "trn-timeout-abc-0" and then "trn-timeout-abc-1".
     */
    public static int threadCount;

    public TransactionTimer(String sdkTransactionId, int timeoutMillis, Runnable onTimeout) {
        thread = new Thread(() -> {
            try {
                SdkLogger.log(
                        LogLevel.INFO,
                        "Timer started. sdkTransactionID: " + sdkTransactionId
                );

                Thread.sleep(timeoutMillis);

                if (onTimeout != null) {
                    onTimeout.run();
                }
            } catch (InterruptedException ie) {
                SdkLogger.log(
                        LogLevel.INFO,
                        "Timer interrupted. sdkTransactionID: " + sdkTransactionId
                );
            }
        }, "trn-timeout-" + sdkTransactionId + "-" + threadCount++);
    }

    /**
     * Repeated calls start the thread only once, and not at all after cancel().
     */
    public synchronized void start() {
        if (!started) {
            thread.start();
            started = true;
        }
    }

    public synchronized void cancel() {
        // Once the sleep has ended, an interrupt only sets the thread's flag, because the catch
        // below covers just the sleep.
        thread.interrupt();
        started = true;
    }
}
