/*
 * Builds a button whose constructor lays out its visuals: a centered frame holding the localized
 * label, then a pair of icons taken from icon or icon2. Button handles the press; action only
 * forwards root to the callback. width is not passed to Button and only sizes the label.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.Icon2
import com.wellaren.animaltyping.addIcon
import com.wellaren.animaltyping.addIcon2
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Frame
import com.wellaren.coqlib.nodes.Framing
import com.wellaren.coqlib.nodes.Node

/**
 * Button with a localized label in a frame and, optionally, one icon kind; tapping runs doAction
 * with root.
 */
class StringButton(
    ref: Node,
    val root: AppRoot, locStrId: Int,
    val doAction: (AppRoot) -> Unit,
    x: Float, y: Float, width: Float, height: Float, lambda: Float,
    flags: Long = 0L,
    icon: Icon? = null, icon2: Icon2? = null,
    frameResId: Int = Cst.buttonFrameId
) : Button(ref, x, y, height, lambda, flags or (if (lambda > 0f) 524288L else 0L)) {
    init {
        // The frame margin is a fifth of height, so for height 1 it is 0.2, the same y offset the
        // icons use.
        Frame(this, Framing.center, height * 0.2f, frameResId, 0f, 1024L).addLittleBroString(Texture.getLocalizedString(locStrId), width, height)
        // icon wins over icon2; when both are null, no icon is added.
        if (icon != null) {
            // Each icon is added twice at the same spot and size, once with flag 32768L and once
            // with 65536L. For height 1 it is 0.8 tall at y 0.2.
            this.addIcon(0f, height * 0.2f, height * 0.8f, icon, 0f, 32768L)
            this.addIcon(0f, height * 0.2f, height * 0.8f, icon, 0f, 65536L)
        } else if (icon2 != null) {
            this.addIcon2(0f, height * 0.2f, height * 0.8f, icon2, 0f, 32768L)
            this.addIcon2(0f, height * 0.2f, height * 0.8f, icon2, 0f, 65536L)
        }
    }
    override fun action() {
        doAction(root)
    }
}
