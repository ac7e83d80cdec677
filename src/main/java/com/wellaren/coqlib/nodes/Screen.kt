package com.wellaren.coqlib.nodes

import kotlin.math.min

/**
 * A screen: a branch under the root, below its front layer, that fills the frame. Without flag
 * 4096 it lines up its visible children (side by side in landscape, stacked in portrait) and
 * scales them to fit the frame at each opening and reshape; with 4096 its children place
 * themselves in frame units (the frame is 2 high), e.g. by edge flags.
 */
open class Screen(private val rootBase: AppRootBase) : Node(rootBase.frontScreen, 0f, 0f, rootBase.frameWidth, RootNode.frameHeight,
	0f, 8L, asParent = false, asElder = true) {

	/** Width / height of the frame. */
	val screenRatio: Float get() = rootBase.frameRatio

	override fun open() = fitToFrame()
	override fun reshape() = fitToFrame()

	private fun fitToFrame() {
		val frameWidth = rootBase.frameWidth
		val frameHeight = RootNode.frameHeight
		if (containsAFlag(4096L)) {
			scaleX.set(1f); scaleY.set(1f)
			width.set(frameWidth); height.set(frameHeight)
			return
		}
		alignTheChildren(if (screenRatio >= 1f) 0 else 1)
		val scale = fillRatio * min(frameWidth / width.realPos, frameHeight / height.realPos)
		if (!scale.isFinite() || scale <= 0f) return
		scaleX.set(scale); scaleY.set(scale)
		width.set(frameWidth / scale); height.set(frameHeight / scale)
	}

	private companion object {
		const val fillRatio = 0.95f
	}
}
