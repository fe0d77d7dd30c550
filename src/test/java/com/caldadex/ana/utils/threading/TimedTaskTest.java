/*
 * Checks TimedTask. A task that exceeds its 100 ms limit is cancelled and execute throws
 * TimeoutException, and a second execute is refused with IllegalStateException. A fast task's
 * result, or its checked exception, reaches the caller unchanged.
 */
package com.caldadex.ana.utils.threading;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class TimedTaskTest {

    @Test
    public void slowTaskIsCancelledAndTimesOut() throws Exception {
        final CountDownLatch cancelled = new CountDownLatch(1);
        TimedTask tt = new TimedTask(new AbstractTask("slow") {
            public Object execute() throws Exception {
                // Blocks until cancel counts the latch down, so the task can only finish if
                // TimedTask cancels it.
                cancelled.await();
                return "late";
            }

            public void cancel() {
                cancelled.countDown();
            }
        }, 100);
        try {
            tt.execute();
            fail("no timeout");
        } catch (TimeoutException expected) {
        }
        // A zero count proves cancel had run by the time execute threw.
        assertEquals(0, cancelled.getCount());
        try {
            tt.execute();
            fail("ran twice");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void resultAndExceptionReachTheCaller() throws Exception {
        assertEquals("done", new TimedTask(new AbstractTask("fast") {
            public Object execute() {
                return "done";
            }
        }, 5000).execute());
        try {
            new TimedTask(new AbstractTask("failing") {
                public Object execute() throws Exception {
                    throw new IOException("disk");
                }
            }, 5000).execute();
            fail("exception lost");
        } catch (IOException expected) {
            assertEquals("disk", expected.getMessage());
        }
    }
}
