/*
 * An icon drawn on a disk of the chosen colour that, when pressed, runs a function given by the
 * caller with the AppRoot, and that can show a hover popover string. The popover fields are
 * declared above init, and Kotlin runs initializers in declaration order. So they are already set
 * when setPopString is called and cannot overwrite what it stores.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.Hoverable
import com.wellaren.coqlib.nodes.HoverableWithPopover
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.TiledSurface
import java.util.Timer

class IconButton(ref: Node?, icon: Icon, val root: AppRoot, val doAction: (AppRoot) -> Unit, x: Float, y: Float, height: Float, lambda: Float, flags: Long = 0L, locStrId: Int? = null, diskColor: DiskColor = DiskColor.Yellow, override val inFrontScreen: Boolean = false, override val hideInTouchSreen: Boolean = false) : Button(ref, x, y, height, lambda, flags or (if(lambda > 0f) 524288L else 0L)), HoverableWithPopover {

	/**
	 * Read once at construction; a later change to Hoverable.inTouchScreen does not reach this
	 * button.
	 */
	final override val isStatic = Hoverable.inTouchScreen
	override val popFrameTex = Texture.getPng(Cst.textGrayFrameId)
	override var popStringTex: Texture? = null
	override var popTimer: Timer? = null
	override var framedString: FramedString? = null

	init {
		// Back disk tiles.
		TiledSurface(this, Cst.backDiskId, 0f, 0f, height, 0f, diskColor.ordinal)
		TiledSurface(this, R.drawable.icons, 0f, 0f, height, 0f, icon.ordinal)
		if(locStrId != null) setPopString(Texture.getLocalizedString(locStrId))
	}

	override fun action() {
		// A pending popover timer is cancelled and cleared before doAction runs.
		popTimer?.cancel()
		popTimer = null
		doAction(root)
	}
}
