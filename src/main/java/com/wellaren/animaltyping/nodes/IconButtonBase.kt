/*
 * Abstract base for icon buttons: it builds the disk and icon tiles, exposes them as diskSurf and
 * iconSurf for subclasses, and sets up the popover state, but defines no action.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.HoverableWithPopover
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.TiledSurface
import java.util.Timer

/**
 * this is passed to child constructors before subclass fields exist, so those constructors must
 * not depend on subclass state.
 */
@Suppress("LeakingThis")
abstract class IconButtonBase(ref: Node?, icon: Icon, x: Float, y: Float, height: Float, lambda: Float, flags: Long = 0L, locStrId: Int? = null, diskColor: DiskColor = DiskColor.Yellow) : Button(ref, x, y, height, lambda, flags or (if(lambda > 0f) 524288L else 0L)), HoverableWithPopover {

	override var framedString: FramedString? = null
	override var popStringTex: Texture? = null
	override val popFrameTex = Texture.getPng(Cst.textGrayFrameId)
	override var popTimer: Timer? = null

	val diskSurf: TiledSurface = TiledSurface(this, Cst.backDiskId, 0f, 0f, height, lambda, diskColor.ordinal)
	val iconSurf: TiledSurface = TiledSurface(this, R.drawable.icons, 0f, 0f, height, lambda, icon.ordinal)

	/**
	 * Runs only after both tiles and the popover fields are initialized, as Kotlin follows
	 * declaration order.
	 */
	init {
		if(locStrId != null) setPopString(Texture.getLocalizedString(locStrId))
	}
}
