package com.wellaren.coqlib

/**
 * Stopwatch on AppChrono, so time with the app in background doesn't count. A new Chrono is
 * stopped at 0; unpause() starts it from where it stands.
 */
class Chrono {
	// Start reference while active; elapsed time while inactive.
	private var time = 0L
	var isActive = false
		private set
	val elapsedMS: Long get() = if (isActive) AppChrono.elapsedMS - time else time
	val elapsedSec: Float get() = elapsedMS / 1000f

	/** Counts from zero. */
	fun start() {
		time = AppChrono.elapsedMS
		isActive = true
	}
	/** Back to zero, not counting. */
	fun stop() {
		time = 0L
		isActive = false
	}
	fun pause() {
		if (!isActive) return
		time = elapsedMS
		isActive = false
	}
	fun unpause() {
		if (isActive) return
		time = AppChrono.elapsedMS - time
		isActive = true
	}
	/** Shifts the elapsed time, e.g. a penalty. */
	fun addSec(sec: Float) {
		val ms = (sec * 1000f).toLong()
		if (isActive) time -= ms else time += ms
	}
	fun removeSec(sec: Float) = addSec(-sec)
}
