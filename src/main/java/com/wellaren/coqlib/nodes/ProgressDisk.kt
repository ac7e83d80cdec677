package com.wellaren.coqlib.nodes

import android.opengl.GLES20
import com.wellaren.coqlib.graph.Mesh
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * A disk (tile `tile` of pngResId) shown as a pie from 12 o'clock, clockwise, over `ratio`
 * (0 none, 1 whole) of the turn. A node holding the drawn surface, so that it can be scaled.
 */
class ProgressDisk(ref: Node?, pngResId: Int, x: Float, y: Float, height: Float, tile: Int = 0)
	: Node(ref, x, y, height, height) {
	private val mesh = Mesh(FloatArray(8 * (segments + 2)) { k -> fullDiskVertex(k / 8, k % 8) }, null, GLES20.GL_TRIANGLE_FAN)
	private val surface = Surface(this, pngResId, 0f, 0f, height, 0f, 128L, mesh)

	init {
		surface.width.set(height)
		surface.piu.setI(tile)
		updateRatio(0f)
	}

	fun updateRatio(ratio: Float) {
		val r = ratio.coerceIn(0f, 1f)
		for (k in 0..segments) {
			val a = 2f * PI.toFloat() * minOf(k.toFloat() / segments, r)
			mesh.setXofVertex(0.5f * sin(a), k + 1)
			mesh.setYofVertex(0.5f * cos(a), k + 1)
		}
		mesh.updateVerticesBuffer()
	}

	private companion object {
		const val segments = 48

		/** Component c of vertex v of the whole disk: the centre, then the rim from 12 o'clock, clockwise. */
		fun fullDiskVertex(v: Int, c: Int): Float {
			val a = 2f * PI.toFloat() * (v - 1) / segments
			val (px, py) = if (v == 0) Pair(0f, 0f) else Pair(0.5f * sin(a), 0.5f * cos(a))
			return when (c) {
				0 -> px
				1 -> py
				5 -> 1f
				6 -> 0.5f + px
				7 -> 0.5f - py
				else -> 0f
			}
		}
	}
}
