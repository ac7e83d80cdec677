/*
 * Checks the timing classes against real sleeps. The frames helper stands in for drawn frames by
 * sleeping 16 ms before each RenderingChrono.update call. RenderingChrono is shared static state,
 * so the tests that depend on it unpause it first. CountDownS and Chrono are read directly after
 * Thread.sleep.
 */
package com.wellaren.coqlib

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ChronoTest {
	private fun frames(n: Int) = repeat(n) {
		Thread.sleep(16)
		RenderingChrono.update()
	}

	@Test fun countDownRingsAfterItsTimeInRenderingTimeUntilStopped() {
		RenderingChrono.isPaused = false
		val c = CountDown(timer = 0.1f)
		c.setRingTimeMS(100)
		assertFalse(c.isRinging())
		c.start()
		assertFalse(c.isRinging())
		// Ten frames take at least 160 ms, which is past the 100 ms ring time.
		frames(10)
		assertTrue(c.isRinging())
		c.stop()
		assertFalse(c.isRinging())
		c.setRingTimeSec(100)
		c.start()
		// Two frames take about 32 ms, far below the new 100 s ring time.
		frames(2)
		assertFalse(c.isRinging())
	}

	@Test fun renderingTimeSkipsAPause() {
		RenderingChrono.isPaused = false
		frames(5)
		RenderingChrono.isPaused = true
		Thread.sleep(2000)
		RenderingChrono.isPaused = false
		val t = RenderingChrono.elapsedMS
		val start = System.currentTimeMillis()
		frames(30)
		// Over 30 frames, rendering time may exceed wall time by at most 300 ms, so the 2 s paused
		// sleep must not have been counted.
		assertTrue(RenderingChrono.elapsedMS - t < System.currentTimeMillis() - start + 300)
	}

	@Test fun breakCountDownReportsRemainingTimeThenRings() {
		val c = CountDownS(0.2f)
		assertFalse(c.isRinging)
		c.start()
		// Just after start, the remaining time is in (0.1, 0.2] s; after 250 ms it has run out and
		// reads exactly 0.
		assertTrue(c.remainingSec > 0.1f && c.remainingSec <= 0.2f)
		Thread.sleep(250)
		assertTrue(c.isRinging)
		assertEquals(0f, c.remainingSec, 0f)
		c.stop()
		assertFalse(c.isRinging)
	}

	@Test fun chronoFreezesWhenPausedShiftsBySecondsAndStopsAtZero() {
		val c = Chrono()
		c.unpause()
		Thread.sleep(30)
		c.pause()
		val t = c.elapsedMS
		assertTrue(t >= 30)
		Thread.sleep(20)
		assertEquals(t, c.elapsedMS)
		c.addSec(1f)
		c.removeSec(0.5f)
		// While paused, adding 1 s and removing 0.5 s shifts the elapsed time by exactly +500 ms.
		assertEquals(t + 500, c.elapsedMS)
		c.unpause()
		assertTrue(c.isActive && c.elapsedMS >= t + 500)
		c.stop()
		assertEquals(0L, c.elapsedMS)
		assertFalse(c.isActive)
	}
}
