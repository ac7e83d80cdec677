package com.wellaren.coqlib.graph

/**
 * What the renderer needs to draw one node: its model matrix (16 floats, column-major, including
 * the projection), RGBA tint, show (0..1 fade), emphasis (0..1 brightening) and tile indices.
 */
class PerInstanceUniforms {
	val model = FloatArray(16)
	@set:JvmName("assignColor")
	var color = floatArrayOf(1f, 1f, 1f, 1f)
	var show = 1f
	@set:JvmName("assignEmph")
	var emph = 0f
	var i = 0f
	var j = 0f

	/** Copies c into color. */
	fun setColor(c: FloatArray) {
		c.copyInto(color, 0, 0, 4)
	}

	fun setEmph(e: Float) {
		emph = e
	}

	fun setI(i: Int) {
		this.i = i.toFloat()
	}
}
