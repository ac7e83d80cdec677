package com.wellaren.coqlib.maths

import com.wellaren.coqlib.RenderingChrono
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A value that glides to its target (realPos) on rendering time, so it moves as frames are drawn.
 * lambda is the rate λ [1/s] of the curve: the gap shrinks as e^(−λt); λ <= 0 jumps at once.
 * updateCurve's second term adds a spring of that stiffness, which overshoots (pop-in).
 * pos is evaluated on read.
 */
open class SmoothPos(initialValue: Float, lambda: Float) {
	private var lambda = lambda
	private var stiffness = 0f
	// Value when the curve started, and the rendering time then.
	protected var start = initialValue
	private var startTime = 0L

	var realPos = initialValue
		private set
	var defPos = initialValue

	/** Reading gives the drawn value; writing animates to the new target. */
	var pos: Float
		get() {
			if (lambda <= 0f || start == realPos) return realPos
			val t = (RenderingChrono.elapsedMS - startTime).coerceAtLeast(0L) / 1000f
			return realPos + (start - realPos) * remaining(t)
		}
		@JvmName("setPosAnimated")
		set(value) = set(value, false)

	fun setPos(p: Float) { pos = p }

	/** Sets the target: fix jumps there, else it is animated; setAsDef also makes it the default. */
	open fun set(pos: Float, fix: Boolean = true, setAsDef: Boolean = false) {
		restartFrom(if (fix) pos else this.pos)
		realPos = pos
		if (setAsDef) defPos = pos
	}

	fun move(delta: Float, fix: Boolean, setAsDef: Boolean) = set(realPos + delta, fix, setAsDef)
	fun setRelToDef(delta: Float, hasOrigin: Boolean) = set(defPos + delta, hasOrigin)
	/** Jumps by delta from the target and glides back. */
	fun fadeIn(delta: Float) = restartFrom(realPos + delta)
	/** Jumps to delta from the default and glides to the target. */
	fun fadeInFromDef(delta: Float) = restartFrom(defPos + delta)

	fun updateCurve(lambda: Float, second: Float = 0f) {
		restartFrom(pos)
		this.lambda = lambda
		stiffness = second
	}

	private fun restartFrom(value: Float) {
		start = value
		startTime = RenderingChrono.elapsedMS
	}

	// Part of the initial gap left after t seconds: x'' + λx' + kx = 0 with x(0) = 1, x'(0) = 0.
	private fun remaining(t: Float): Float {
		if (stiffness <= 0f) return exp(-lambda * t)
		val a = -lambda / 2f
		val disc = lambda * lambda / 4f - stiffness
		val w = sqrt(abs(disc))
		return when {
			disc < 0f -> exp(a * t) * (cos(w * t) - a * sin(w * t) / w)
			w < 1e-4f -> exp(a * t) * (1f - a * t)
			else -> ((w - a) * exp((a + w) * t) + (w + a) * exp((a - w) * t)) / (2f * w)
		}
	}
}

/** A smoothed size (width, height, scale) of a node. */
class SmoothDimension(initialValue: Float, lambda: Float) : SmoothPos(initialValue, lambda)
