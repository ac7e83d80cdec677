/*
 * Checks the matrix helpers on an OpenGL 4×4 matrix by mapping single points through it with
 * Matrix.multiplyMV. It also checks that serialized float and int arrays parse back unchanged, and
 * that text not in the serialized form yields null.
 */
package com.wellaren.coqlib.maths

import android.opengl.Matrix
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Test
import kotlin.math.PI

class MatrixAndSerialTest {
	/**
	 * Maps the point (x, y, z, 1) through the receiver, so each test reads a transform off one
	 * image point instead of matrix entries.
	 */
	private fun identity() = FloatArray(16).also { Matrix.setIdentityM(it, 0) }
	private fun FloatArray.map(x: Float, y: Float, z: Float) =
		FloatArray(4).also { Matrix.multiplyMV(it, 0, this, 0, floatArrayOf(x, y, z, 1f), 0) }

	@Test fun cylinderSetUpBringsTheNodeAtTheRootAngleToTheFront() {
		// As SetNodeForDrawingAT: the root steps back 20 and turns by -angle, the child sits at
		// angle on the radius-20 cylinder, then is sized.
		val m = identity()
		translate(m, 0f, 0f, -20f)
		rotateY(m, -0.7f)
		rotateYandTranslateYZ(m, 0.7f, 1.5f, 20f)
		scale(m, 2f, 3f, 1f)
		// (0.5, 0.5, 0) is scaled to (1, 1.5, 0), then lifted 1.5 and pushed out 20. The two turns
		// of 0.7 cancel, and the root's −20 brings it back to (1, 3, 0).
		assertArrayEquals(floatArrayOf(1f, 3f, 0f, 1f), m.map(0.5f, 0.5f, 0f), 1e-4f)
	}

	@Test fun rotationsAreRightHandedInRadians() {
		val quarter = (PI / 2).toFloat()
		// The translation comes before the turn. The origin goes to (0, 0, 10), and a quarter turn
		// about y carries it to (10, 0, 0).
		assertArrayEquals(floatArrayOf(10f, 0f, 0f, 1f), identity().also { rotateYandTranslateYZ(it, quarter, 0f, 10f) }.map(0f, 0f, 0f), 1e-4f)
		assertArrayEquals(floatArrayOf(0f, 1f, 0f, 1f), identity().also { rotateZ(it, quarter) }.map(1f, 0f, 0f), 1e-4f)
		assertArrayEquals(floatArrayOf(0f, 0f, 1f, 1f), identity().also { rotateX(it, quarter) }.map(0f, 1f, 0f), 1e-4f)
	}

	@Test fun serialisedArraysRoundTripAndMalformedTextGivesNull() {
		val volumes = floatArrayOf(0.05f, 0.35f, 1f)
		assertArrayEquals(volumes, unserializedAsFloatArray(serialized(volumes)), 0f)
		val fingers = intArrayOf(0, 9, 4, 5)
		assertArrayEquals(fingers, unserialized(serialized(fingers)))
		assertArrayEquals(IntArray(0), unserialized(serialized(IntArray(0))))
		assertNull(unserialized("1,x,3"))
		assertNull(unserializedAsFloatArray("0.5;0.2"))
	}
}
