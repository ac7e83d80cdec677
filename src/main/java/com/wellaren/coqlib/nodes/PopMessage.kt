package com.wellaren.coqlib.nodes

import com.wellaren.coqlib.R
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.graph.scheduleGL
import com.wellaren.coqlib.maths.Vector2
import java.util.Timer

/**
 * A framed message shown for a while in the front screen of the running app, then removed:
 * `PopMessage(strResId or string[, frameResId, y, height])`, `PopMessage.over(node, strResId)` just
 * above a node, or the full form where the message comes in from `startDelta` (offset) and
 * `scaleDelta` (scale change) and stays `duration` seconds. Positions are in the frame's units
 * (2 units high, centre 0).
 */
class PopMessage private constructor(ref: Node, strTex: Texture, frameTex: Texture, x: Float, y: Float,
									 maxWidth: Float, height: Float, startDelta: Vector2?, scaleDelta: Vector2?,
									 duration: Float
) : Node(ref, x, y, maxWidth, height, popLambda) {

	init {
		FramedString(this, frameTex, strTex, 0f, 0f, maxWidth, height)
		startDelta?.let { this.x.fadeIn(it.x); this.y.fadeIn(it.y) }
		scaleDelta?.let { scaleX.fadeIn(it.x); scaleY.fadeIn(it.y) }
		openAndShowBranch()
		Timer(true).scheduleGL(duration) { closeAndDisconnect() }
	}

	companion object {
		private const val popLambda = 8f
		private const val showTime = 3f         // s
		private const val defaultHeight = 0.2f
		private const val defaultFrameResId = R.drawable.frame_white_back

		operator fun invoke(strResId: Int, frameResId: Int = defaultFrameResId, y: Float = 0f, height: Float = defaultHeight) =
			show(Texture.getLocalizedString(strResId), frameResId, y, height)

		operator fun invoke(str: String, frameResId: Int = defaultFrameResId, y: Float = 0f, height: Float = defaultHeight) =
			show(Texture.getConstantString(str), frameResId, y, height)

		operator fun invoke(strTex: Texture, frameTex: Texture, x: Float, y: Float, width: Float, height: Float,
							startDelta: Vector2, scaleDelta: Vector2, duration: Float) {
			val root = AppRootBase.current ?: return
			PopMessage(root.frontScreen, strTex, frameTex, x, y, width, height, startDelta, scaleDelta, duration)
		}

		/** The message just above `node`. */
		fun over(node: Node, strResId: Int) {
			val root = node.findAppRoot() ?: return
			val (pos, delta) = node.positionAndDeltaInParent(root)
			PopMessage(root.frontScreen, Texture.getLocalizedString(strResId), Texture.getPng(defaultFrameResId),
				pos.x, pos.y + delta.y + defaultHeight, maxWidth(root), defaultHeight, Vector2(0f, -defaultHeight), null, showTime)
		}

		private fun show(strTex: Texture, frameResId: Int, y: Float, height: Float) {
			val root = AppRootBase.current ?: return
			PopMessage(root.frontScreen, strTex, Texture.getPng(frameResId), 0f, y, maxWidth(root), height,
				null, Vector2(-0.5f, -0.5f), showTime)
		}

		private fun maxWidth(root: AppRootBase) = (0.9f * root.width.realPos).takeIf { it > 0f } ?: 1.8f
	}
}
