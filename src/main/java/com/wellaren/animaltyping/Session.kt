package com.wellaren.animaltyping

import com.wellaren.coqlib.Chrono
import com.wellaren.coqlib.CountDownS
import kotlin.math.min

/**
 * Store the session time.
 */

object Session {

	/** Session limit in seconds. Null = no limit.  */
	private var sessionTime: Float? = null
		set(value) {
			// Changing the limit stops both timers, so the elapsed time counts again from zero
			// under the new limit.
			field = value
			sessionChrono.stop()
			sessionPausedCountDown.stop()
		}

	/**
	 * This is always false when there is no limit.
	 */
	val ended get() = sessionTime?.let { sessionChrono.elapsedSec > it } ?: false

	private val sessionChrono = Chrono()

	private val sessionPausedCountDown = CountDownS(Cst.breakTimeSec)

	fun resume() {
		// If a full break has passed, the session restarts from zero; otherwise it continues.
		if(sessionPausedCountDown.isRinging) sessionChrono.start()
		else sessionChrono.unpause()
		sessionPausedCountDown.stop()
	}

	fun pause() {
		sessionChrono.pause()
		sessionPausedCountDown.start()
	}

	/** Remaining fraction of the break while paused, 0 when not on a break. */
	fun checkBreak() =
		if(!sessionPausedCountDown.isActive || sessionChrono.isActive) 0f
		else if(sessionPausedCountDown.isRinging) {
			sessionChrono.stop()
			sessionPausedCountDown.stop()
			0f
		}
		else min(sessionPausedCountDown.remainingSec / Cst.breakTimeSec, 1f)

	fun reset(newTime: Float?) { sessionTime = newTime }
}
