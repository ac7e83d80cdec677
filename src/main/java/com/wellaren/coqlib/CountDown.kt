package com.wellaren.coqlib

/**
 * Count-down on rendering time (RenderingChrono): it rings once active for its ring time, and
 * start() re-arms it.
 */
class CountDown(timer: Float) {
	private var ringTimeMS = (timer * 1000f).toLong()
	private var startTime = 0L
	private var active = false

	fun start() {
		startTime = RenderingChrono.elapsedMS
		active = true
	}
	fun stop() { active = false }
	fun isActive() = active
	fun isRinging() = active && RenderingChrono.elapsedMS - startTime >= ringTimeMS
	fun setRingTimeSec(sec: Int) { ringTimeMS = sec * 1000L }
	fun setRingTimeMS(ms: Int) { ringTimeMS = ms.toLong() }
}

/**
 * Count-down on system (wall-clock) time, so a break taken with the app closed counts.
 */
class CountDownS(private val ringTimeSec: Float) {
	private var startTime = 0L
	var isActive = false
		private set
	private val elapsedSec: Float get() = if (isActive) (AppChrono.systemTime - startTime) / 1000f else 0f
	val isRinging: Boolean get() = isActive && elapsedSec >= ringTimeSec
	val remainingSec: Float get() = maxOf(ringTimeSec - elapsedSec, 0f)

	fun start() {
		startTime = AppChrono.systemTime
		isActive = true
	}
	fun stop() { isActive = false }
}
