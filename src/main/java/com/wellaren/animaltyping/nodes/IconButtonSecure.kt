/*
 * An icon button built on SecureButton. It passes the hold time, the hold disk colour, the
 * localized hold_down string and the gray frame texture to SecureButton. Its action runs the
 * caller's function with the AppRoot. The defaults give an orange back disk, a red hold disk and a
 * hold time of 1. It is open for subclassing and has the same hover popover as IconButton.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.Hoverable
import com.wellaren.coqlib.nodes.HoverableWithPopover
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.SecureButton
import com.wellaren.coqlib.nodes.TiledSurface
import java.util.Timer

open class IconButtonSecure(ref: Node?, icon: Icon, val root: AppRoot, val doAction: (AppRoot) -> Unit, x: Float, y: Float, height: Float, lambda: Float, flags: Long = 0L, locStrId: Int? = null, backDiskColor: DiskColor = DiskColor.Orange, holdTime: Float = 1f, holdDiskColor: DiskColor = DiskColor.Red, override val inFrontScreen: Boolean = false, override val hideInTouchSreen: Boolean = false, diskDown: Boolean = false) : SecureButton(ref, holdTime, Cst.backDiskId, holdDiskColor.ordinal, Texture.getLocalizedString(R.string.hold_down), Texture.getPng(Cst.textGrayFrameId), x, y, height, lambda, flags or (if(lambda > 0f) 524288L else 0L)), HoverableWithPopover {

	final override val isStatic = Hoverable.inTouchScreen
	final override val popFrameTex = Texture.getPng(Cst.textGrayFrameId)
	override var popStringTex: Texture? = null
	override var popTimer: Timer? = null
	override var framedString: FramedString? = null

	init {
		// Applied before the back disk and icon tiles are added as children.
		setDiskDown(diskDown)
		// Back disk tiles.
		TiledSurface(this, Cst.backDiskId, 0f, 0f, height, lambda, backDiskColor.ordinal)
		TiledSurface(this, R.drawable.icons, 0f, 0f, height, lambda, icon.ordinal)
		// The popover fields were initialized above, so the string set here is not reset
		// afterwards.
		if(locStrId != null) setPopString(Texture.getLocalizedString(locStrId))
	}

	/**
	 * Cancels and clears any pending popover timer first, then calls doAction with root.
	 */
	override fun action() {
		popTimer?.cancel()
		popTimer = null
		doAction(root)
	}
}
