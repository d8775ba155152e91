/*
 * Checks that a transaction timer fires its callback once, even when started twice, and not at all
 * once cancelled.
 */
package ru.lorvimex.tds.sdk.timer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TransactionTimerTest {

    @Test
    public void timeoutRunsOnceUnlessCancelled() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        TransactionTimer timer = new TransactionTimer("t1", 50, runs::incrementAndGet);
        timer.start();
        timer.start();
        timer.thread.join(5000);
        assertEquals(1, runs.get());

        TransactionTimer cancelled = new TransactionTimer("t2", 2000, runs::incrementAndGet);
        cancelled.start();
        // The timer is cancelled long before its 2000 delay, so the shared counter must stay at
        // the 1 left by the first timer.
        cancelled.cancel();
        cancelled.thread.join(5000);
        assertEquals(1, runs.get());
    }
}
