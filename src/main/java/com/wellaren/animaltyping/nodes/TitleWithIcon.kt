/*
 * Builds a title node with no action: a centered frame with a localized label, plus one icon drawn
 * twice with mirrored x offsets.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.addIcon
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.Frame
import com.wellaren.coqlib.nodes.Framing
import com.wellaren.coqlib.nodes.Node

class TitleWithIcon(
    ref: Node, locStrId: Int, icon: Icon,
    x: Float, y: Float, width: Float, height: Float, lambda: Float,
    frameResId: Int = Cst.textFrameId
) : Node(ref, x, y, width - 1.5f * height, height, lambda, if (lambda > 0f) 524288L else 0L) {
    init {
        Frame(this, Framing.center, 0.2f * height, frameResId, 0f, 1024L).addLittleBroString(Texture.getLocalizedString(locStrId), width, height)
        // The two copies differ only in the sign of the x offset and in the flag, 32768L versus
        // 65536L.
        this.addIcon(0.2f, 0f, height * 1.5f, icon, 0f, 32768L)
        this.addIcon(-0.2f, 0f, height * 1.5f, icon, 0f, 65536L)
    }
}
