package com.wellaren.coqlib.graph

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.sqrt

/**
 * Vertex data of a drawn shape: 8 floats per vertex (x, y, z, normal x, y, z, u, v; v = 0 at the
 * top), drawn as `primitive` (a GLES constant), through `indices` if given. The buffers live in
 * client memory, so a mesh needs no GL context and survives its loss.
 */
open class Mesh(private val vertices: FloatArray, indices: IntArray?, private val primitive: Int) {
	private val vertexBuffer: FloatBuffer = ByteBuffer.allocateDirect(vertices.size * 4)
		.order(ByteOrder.nativeOrder()).asFloatBuffer()
	private val indexBuffer: ShortBuffer? = indices?.let { ind ->
		ByteBuffer.allocateDirect(ind.size * 2).order(ByteOrder.nativeOrder()).asShortBuffer().also { buf ->
			ind.forEach { buf.put(it.toShort()) }
			buf.position(0)
		}
	}
	private val count = indices?.size ?: (vertices.size / 8)

	init {
		updateVerticesBuffer()
	}

	fun setXofVertex(x: Float, vertexIndex: Int) {
		vertices[8 * vertexIndex] = x
	}

	fun setYofVertex(y: Float, vertexIndex: Int) {
		vertices[8 * vertexIndex + 1] = y
	}

	/** Copies the vertices changed by setX/YofVertex into the drawn buffer. */
	fun updateVerticesBuffer() {
		vertexBuffer.position(0)
		vertexBuffer.put(vertices)
		vertexBuffer.position(0)
	}

	internal fun draw(positionAttrib: Int, uvAttrib: Int) {
		if (count == 0) return
		vertexBuffer.position(0)
		GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 32, vertexBuffer)
		vertexBuffer.position(6)
		GLES20.glVertexAttribPointer(uvAttrib, 2, GLES20.GL_FLOAT, false, 32, vertexBuffer)
		vertexBuffer.position(0)
		if (indexBuffer == null) GLES20.glDrawArrays(primitive, 0, count)
		else GLES20.glDrawElements(primitive, count, GLES20.GL_UNSIGNED_SHORT, indexBuffer)
	}

	companion object {
		/** Unit quad ±0.5 (top left, top right, bottom left, bottom right). */
		val defaultMesh = Mesh(floatArrayOf(
			-0.5f, 0.5f, 0f, 0f, 0f, 1f, 0f, 0f,
			0.5f, 0.5f, 0f, 0f, 0f, 1f, 1f, 0f,
			-0.5f, -0.5f, 0f, 0f, 0f, 1f, 0f, 1f,
			0.5f, -0.5f, 0f, 0f, 0f, 1f, 1f, 1f), null, GLES20.GL_TRIANGLE_STRIP)

		/** Triangles of quads given by their corners (x0, y0, x1, y1, x2, y2, x3, y3) each,
		 * corners 0-1 along the top edge (v = 0) and 2-3 along the bottom (v = 1). */
		internal fun quadsVertices(corners: List<FloatArray>): FloatArray {
			val order = intArrayOf(0, 1, 2, 1, 3, 2)
			val uvs = floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)
			val out = FloatArray(corners.size * 6 * 8)
			var o = 0
			for (q in corners) for (c in order) {
				floatArrayOf(q[2 * c], q[2 * c + 1], 0f, 0f, 0f, 1f, uvs[2 * c], uvs[2 * c + 1]).copyInto(out, o)
				o += 8
			}
			return out
		}
	}
}

/**
 * Grid lines of a plot in the unit square: vertical lines at xRef + k·xStep within [xMin, xMax],
 * horizontal ones at yRef + k·yStep within [yMin, yMax]. A line is lineWidth of a step thick.
 */
class GridMesh(xMin: Float, xMax: Float, xRef: Float, xStep: Float,
               yMin: Float, yMax: Float, yRef: Float, yStep: Float, lineWidth: Float) :
	Mesh(Mesh.quadsVertices(
		lines(xMin, xMax, xRef, xStep).map { x -> (lineWidth * xStep / 2).let { d ->
			floatArrayOf(x - d, yMax, x + d, yMax, x - d, yMin, x + d, yMin) } } +
		lines(yMin, yMax, yRef, yStep).map { y -> (lineWidth * yStep / 2).let { d ->
			floatArrayOf(xMin, y + d, xMax, y + d, xMin, y - d, xMax, y - d) } }
	), null, GLES20.GL_TRIANGLES) {
	private companion object {
		fun lines(min: Float, max: Float, ref: Float, step: Float): List<Float> =
			(ceil((min - ref) / step).toInt()..floor((max - ref) / step).toInt()).map { ref + it * step }
	}
}

/**
 * Polyline through (xs[k], ys[k]) in the unit square, lineWidth thick (in units of the square's
 * height) on a surface whose width / height is aspectRatio. Its uv span the texture's first tile.
 */
class PlotMesh(xs: FloatArray, ys: FloatArray, lineWidth: Float, aspectRatio: Float) :
	Mesh(Mesh.quadsVertices((1 until minOf(xs.size, ys.size)).map { k ->
		// Offsets are computed where x is stretched by aspectRatio, so the thickness is even.
		val dx = (xs[k] - xs[k - 1]) * aspectRatio
		val dy = ys[k] - ys[k - 1]
		val len = sqrt(dx * dx + dy * dy).takeIf { it > 0f } ?: 1f
		val nx = -dy / len * lineWidth / 2 / aspectRatio
		val ny = dx / len * lineWidth / 2
		floatArrayOf(xs[k - 1] + nx, ys[k - 1] + ny, xs[k] + nx, ys[k] + ny,
			xs[k - 1] - nx, ys[k - 1] - ny, xs[k] - nx, ys[k] - ny)
	}), null, GLES20.GL_TRIANGLES)
