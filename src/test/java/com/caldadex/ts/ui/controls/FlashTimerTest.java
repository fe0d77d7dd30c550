/*
 * Drives FlashTimer with a listener that records each tick as its number plus o or e from the odd
 * flag, and releases a latch on the final, negative tick. One test lets a timer run out on its
 * own; the other ticks an endless timer by hand and stops it with die().
 */
package com.caldadex.ts.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class FlashTimerTest {

	private static class Recorder implements FlashTimerListener {
		final List<String> tics = new ArrayList<String>();
		final CountDownLatch done = new CountDownLatch(1);
		Object lastObj;

		public synchronized void timerUpdated(int tic, boolean odd, double cnt, double dur, Object obj, int arg, boolean flg) {
			tics.add(tic + (odd ? "o" : "e"));
			lastObj = obj;
			if (tic < 0) {
				done.countDown();
			}
		}
	}

	@Test
	public void runsForItsDurationThenSendsAFinalTick() throws Exception {
		Recorder r = new Recorder();
		// 0.05 s ticks for 0 s: one tick, then the final one; odd() already counts the tick being sent
		FlashTimer t = new FlashTimer(r, 0, null, 7, true, 0.05);
		// The latch opens only on the negative tick, so this waits up to 5 s for the timer to
		// finish.
		assertTrue(r.done.await(5, TimeUnit.SECONDS));
		assertFalse(t.isRunning());
		assertEquals("[0o, -1o]", r.tics.toString());
		assertSame("without an obj the timer passes itself", t, r.lastObj);
	}

	@Test
	public void dieStopsAnEndlessTimerOnItsNextTick() throws Exception {
		Recorder r = new Recorder();
		FlashTimer t = new FlashTimer(r, -1, "blink", 0, true, 60);
		t.stop(); // ticks are driven by hand below
		t.actionPerformed(null);
		t.actionPerformed(null);
		assertEquals("[0o, 1e]", r.tics.toString());
		// die() returns null and marks the timer dead; the tick after it still counts on to 2, and
		// the final -1 follows it.
		assertTrue(t.die() == null && t.dead());
		t.actionPerformed(null);
		assertEquals("[0o, 1e, 2o, -1o]", r.tics.toString());
		assertEquals("blink", r.lastObj);
	}
}
