package com.wellaren.coqlib.maths

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sign

/** True if any bit of flag is set. */
fun Long.containsFlag(flag: Long) = this and flag != 0L
fun Int.containsFlag(flag: Int) = this and flag != 0

@JvmName("containsFlagOf")
fun containsFlag(value: Long, flag: Long) = value.containsFlag(flag)
@JvmName("containsFlagOf")
fun containsFlag(value: Int, flag: Int) = value.containsFlag(flag)

/** Removes a dead zone of ±delta: 1.5 with delta 1.1 gives 0.4, 0.8 gives 0. */
fun Float.truncated(delta: Float) = sign * max(abs(this) - delta, 0f)

/** The smallest step of 1, 2 or 5 × 10ⁿ that is at least step (> 0). */
fun toRoundedSubDiv(step: Float): Float {
	val power = 10f.pow(floor(log10(step)))
	return power * (listOf(1f, 2f, 5f, 10f).first { it * power >= step * 0.9999f })
}

// Text forms stored in prefs: values separated by commas.
fun serialized(values: FloatArray) = values.joinToString(",")
fun serialized(values: IntArray) = values.joinToString(",")

/** Null when the text is malformed. */
fun unserialized(s: String): IntArray? =
	if (s.isEmpty()) IntArray(0) else s.split(',').map { it.toIntOrNull() ?: return null }.toIntArray()
fun unserializedAsFloatArray(s: String): FloatArray? =
	if (s.isEmpty()) FloatArray(0) else s.split(',').map { it.toFloatOrNull() ?: return null }.toFloatArray()
