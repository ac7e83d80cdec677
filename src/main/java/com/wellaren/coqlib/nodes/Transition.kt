package com.wellaren.coqlib.nodes

import com.wellaren.coqlib.RenderingChrono
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * A 0 ↔ 1 transition in rendering time (Surface.trShow fades a surface in and out, trExtra drives
 * the app's flips and emphasis). Options: `smooth` eases the curve; `pop` overshoots on the way in,
 * for surfaces whose size follows the transition (flag 32).
 */
class Transition {
	private var isOn = false
	private var from = 0f
	private var startMS = 0L
	internal var smooth = true
		private set
	internal var pop = false
		private set

	fun setOptions(smooth: Boolean, pop: Boolean) {
		this.smooth = smooth
		this.pop = pop
	}

	/** Starts going to 1 (on) or 0 (off) from the current value. */
	fun set(on: Boolean) {
		if (on == isOn) return
		from = get()
		startMS = RenderingChrono.elapsedMS
		isOn = on
	}

	/** Jumps to 1 (on) or 0 (off). */
	fun hardSet(on: Boolean) {
		isOn = on
		from = if (on) 1f else 0f
		startMS = RenderingChrono.elapsedMS - transTimeMS
	}

	fun setAndGet(on: Boolean): Float {
		set(on)
		return get()
	}

	fun get(): Float {
		val t = ((RenderingChrono.elapsedMS - startMS).toFloat() / transTimeMS).coerceIn(0f, 1f)
		val to = if (isOn) 1f else 0f
		if (t >= 1f) return to
		var curve = if (smooth) (1f - cos(PI.toFloat() * t)) / 2f else t
		if (pop && isOn) curve += 0.5f * sin(PI.toFloat() * t)
		return from + (to - from) * curve
	}

	companion object {
		private const val transTimeMS = 400L
	}
}
