/*
 * Shows a column of localized strings inside a frame. The node is five text heights wide and one
 * text height tall per string. The constructor adds a frame and an inner container that holds one
 * StringSurface per id. On open, the container branch is opened and shown, and its children are
 * aligned. The frame is updated last, after that alignment.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.Cst
import com.wellaren.coqlib.nodes.Frame
import com.wellaren.coqlib.nodes.Framing
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.StringSurface
import com.wellaren.coqlib.nodes.alignTheChildren
import com.wellaren.coqlib.nodes.openAndShowBranch

class MultiLocStrWithFrame(ref: Node, locStrIds: IntArray, x: Float, y: Float, textHeight: Float,
                           lambda: Float, ceiledWidth: Float? = null, frameId: Int = Cst.textFrameId)
    : Node(ref, x, y, textHeight * 5f,
        textHeight * locStrIds.size, lambda, 524288L) {
    private lateinit var alignedRoot: Node
    private lateinit var frame: Frame
    init {
        frame = Frame(this, Framing.outside, Cst.frameDeltaRatio * textHeight * 1.5f, frameId, 0f, 1024L)
        alignedRoot = Node(this, 0f, 0f, width.realPos, height.realPos, 0f)
        locStrIds.forEach { locStrId ->
            StringSurface(alignedRoot, locStrId, 0f, 0f, textHeight, 0f,
                ceiledWidth = ceiledWidth).setX_margin(1f)
        }
    }
    override fun open() {
        super.open()
        openAndShowBranch(alignedRoot)
        alignedRoot.alignTheChildren(9)
        frame.updateWithLittleBro(true)
    }
}
