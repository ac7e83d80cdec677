package com.wellaren.coqlib.maths

import com.wellaren.coqlib.RenderingChrono
import kotlin.math.PI
import kotlin.math.exp

private const val twoPi = (2 * PI).toFloat()

/** The same angle in (−π, π]. */
fun toNormalizedAngle(a: Float): Float = PI.toFloat() - (PI.toFloat() - a).mod(twoPi)

@JvmName("toNormalizedAngleOf")
fun Float.toNormalizedAngle() = toNormalizedAngle(this)

/** A SmoothPos for angles: its curve takes the shortest arc to the target. */
class SmoothAngle(initialValue: Float, lambda: Float) : SmoothPos(initialValue, lambda) {
	override fun set(pos: Float, fix: Boolean, setAsDef: Boolean) {
		super.set(pos, fix, setAsDef)
		start = pos + (start - pos).toNormalizedAngle()
	}
}

/**
 * An angle that follows a target turning at drift [rad/s]: the target keeps turning after set, and
 * the gap to it shrinks as e^(−λt), so a steadily moving target is followed without lag.
 */
class SmoothAngleWithDrift(initialValue: Float, private val lambda: Float) {
	private var start = initialValue
	private var target = initialValue
	private var drift = 0f
	private var startTime = 0L

	val pos: Float
		get() {
			val t = (RenderingChrono.elapsedMS - startTime).coerceAtLeast(0L) / 1000f
			return target + drift * t + (start - target) * exp(-lambda * t)
		}

	fun set(pos: Float, drift: Float) {
		start = pos + (this.pos - pos).toNormalizedAngle()
		target = pos
		this.drift = drift
		startTime = RenderingChrono.elapsedMS
	}
}

/**
 * Fits a line to the last size angles pushed (one a frame) against rendering time: pos is the
 * fitted angle at the last push and vit its velocity [rad/s]. Pushed angles are unwrapped, so a
 * turn across ±π doesn't break the fit.
 */
class InterpolatedAngle(private val size: Int, initialValue: Float) {
	private val times = ArrayDeque<Long>()
	private val angles = ArrayDeque<Float>()
	var pos = initialValue
		private set
	var vit = 0f
		private set

	fun push(angle: Float) {
		angles.addLast(angles.lastOrNull()?.let { it + (angle - it).toNormalizedAngle() } ?: angle)
		times.addLast(RenderingChrono.elapsedMS)
		if (times.size > size) {
			times.removeFirst()
			angles.removeFirst()
		}
		val ts = times.map { (it - times.last()) / 1000.0 }
		val tMean = ts.average()
		val aMean = angles.average()
		val den = ts.sumOf { (it - tMean) * (it - tMean) }
		val slope = if (den > 0.0) ts.indices.sumOf { (ts[it] - tMean) * (angles[it] - aMean) } / den else 0.0
		vit = slope.toFloat()
		pos = (aMean - slope * tMean).toFloat()
	}
}
