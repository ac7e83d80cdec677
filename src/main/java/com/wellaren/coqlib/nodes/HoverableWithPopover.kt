package com.wellaren.coqlib.nodes

import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.graph.scheduleGL
import java.util.Timer

private const val popoverDelay = 0.3f       // s of hovering before the popover shows
private const val popoverRatio = 0.5f       // popover height / node height
private const val popoverMaxWidth = 12f     // in popover heights

/**
 * A Hoverable node (a button) with a framed popover string: shown after a short hover with a mouse,
 * or always, under the node, in a touch screen (isStatic) unless hideInTouchSreen.
 * With inFrontScreen the popover goes in the root's front screen, above everything.
 */
interface HoverableWithPopover : Hoverable {
	var framedString: FramedString?
	var popStringTex: Texture?
	val popFrameTex: Texture
	var popTimer: Timer?
	val isStatic: Boolean
	val inFrontScreen: Boolean
	val hideInTouchSreen: Boolean

	/** Sets (or changes) the popover's text; a shown or static popover is rebuilt with it. */
	fun setPopString(strTex: Texture) {
		popStringTex = strTex
		if (framedString != null || (isStatic && !hideInTouchSreen)) showPopover()
	}

	override fun startHovering() {
		if (isStatic || popStringTex == null) return
		popTimer?.cancel()
		popTimer = Timer(true).also { it.scheduleGL(popoverDelay) { popTimer = null; showPopover() } }
	}

	override fun stopHovering() {
		popTimer?.cancel()
		popTimer = null
		if (!isStatic) hidePopover()
	}

	private fun showPopover() {
		hidePopover()
		val strTex = popStringTex ?: return
		val node = this as Node
		val h = node.height.realPos
		val popHeight = h * popoverRatio
		var ref: Node = node
		var x = 0f
		var y = -(h + popHeight) * 0.5f
		if (inFrontScreen) {
			node.findAppRoot()?.let { root ->
				val (pos, delta) = node.positionAndDeltaInParent(root)
				ref = root.frontScreen
				x = pos.x
				y = pos.y - delta.y - popHeight * 0.5f
			}
		}
		val fs = FramedString(ref, popFrameTex, strTex, x, y, popoverMaxWidth * popHeight, popHeight)
		framedString = fs
		if (ref.containsAFlag(1L)) openAndShowBranch(fs)
	}

	private fun hidePopover() {
		val fs = framedString ?: return
		framedString = null
		fs.closeAndDisconnect()
	}

}

/** The AppRootBase at the top of this node's tree, or null when the node is detached. */
internal fun Node.findAppRoot(): AppRootBase? {
	var n: Node? = this
	while (n != null && n !is AppRootBase) n = n.parent
	return n
}
