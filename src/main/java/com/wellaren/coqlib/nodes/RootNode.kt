package com.wellaren.coqlib.nodes

import android.opengl.Matrix
import com.wellaren.coqlib.maths.SmoothPos
import kotlin.math.atan

/** The camera of a RootNode: eye at (0, y, z) looking at (0, y_center, 0). */
class Camera {
	val y = SmoothPos(0f, lambda)
	val y_center = SmoothPos(0f, lambda)
	val z = SmoothPos(defaultZ, lambda)

	companion object {
		private const val lambda = 5f
		internal const val defaultZ = 2f
	}
}

/**
 * A node with its own projection and camera (flag 64): its model matrix is projection × view,
 * where the frame seen at z = 0 is frameHeight (2) high and frameWidth wide. Its size follows the
 * frame. `root` is the AppRootBase giving the frame (null for the AppRootBase itself).
 */
open class RootNode(ref: Node?, private val givenRoot: AppRootBase?) : Node(ref, 0f, 0f, 2f, frameHeight, 0f, 64L or 8L or (1L shl 25)) {
	private val appRoot: AppRootBase get() = givenRoot ?: this as AppRootBase
	val camera = Camera()
	/** Width of the frame seen at z = 0 (its height is 2). */
	val frameWidth: Float get() = appRoot.frameRatio * frameHeight
	private val projection = FloatArray(16)
	private val view = FloatArray(16)

	init {
		width.set(frameWidth)
		height.set(frameHeight)
	}

	fun setModelMatrix() {
		val cameraZ = camera.z.pos
		val fovy = Math.toDegrees(2.0 * atan(frameHeight / (2.0 * cameraZ))).toFloat()
		Matrix.perspectiveM(projection, 0, fovy, appRoot.frameRatio, 0.05f * cameraZ, 100f)
		Matrix.setLookAtM(view, 0, 0f, camera.y.pos, cameraZ, 0f, camera.y_center.pos, 0f, 0f, 1f, 0f)
		Matrix.multiplyMM(piu.model, 0, projection, 0, view, 0)
	}

	override fun reshape() {
		width.set(frameWidth)
		height.set(frameHeight)
	}

	companion object {
		const val frameHeight = 2f
	}
}
