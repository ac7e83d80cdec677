package com.wellaren.coqlib.maths

import android.opengl.Matrix

// In-place helpers on 16-float column-major matrices: each post-multiplies m (m = m·T), as the
// node tree is set up parent first. Angles are in radians, right-handed.

fun translate(m: FloatArray, x: Float, y: Float, z: Float) = Matrix.translateM(m, 0, x, y, z)
fun scale(m: FloatArray, sx: Float, sy: Float, sz: Float) = Matrix.scaleM(m, 0, sx, sy, sz)
fun rotateX(m: FloatArray, angle: Float) = Matrix.rotateM(m, 0, Math.toDegrees(angle.toDouble()).toFloat(), 1f, 0f, 0f)
fun rotateY(m: FloatArray, angle: Float) = Matrix.rotateM(m, 0, Math.toDegrees(angle.toDouble()).toFloat(), 0f, 1f, 0f)
fun rotateZ(m: FloatArray, angle: Float) = Matrix.rotateM(m, 0, Math.toDegrees(angle.toDouble()).toFloat(), 0f, 0f, 1f)

/** Places on a vertical cylinder: angle around y, then height y and radius z, facing out. */
fun rotateYandTranslateYZ(m: FloatArray, angle: Float, y: Float, z: Float) {
	rotateY(m, angle)
	translate(m, 0f, y, z)
}
