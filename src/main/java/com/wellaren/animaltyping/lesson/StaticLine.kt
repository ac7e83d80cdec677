/*
 * Builds one line of a row as a node that takes display characters at its tail and reports when
 * the row should wrap. An empty margin node is added first at one edge, so positioning by
 * lastChild has a reference point before any character arrives. A top-level helper walks every
 * surface under a node, and both feedLine and the add method use it to fade or restore whole
 * lines.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.animaltyping.text.toNode
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.isNewLine
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.toNormalized
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Squirrel
import com.wellaren.coqlib.nodes.Surface

class StaticLine internal constructor(
    public val triple: TripleLine,
    y: Float,
    width: Float,
    height: Float, val type: LineType, small_margin: Boolean,
) :
    Node(triple, 0f, y, width, height, z = 10f) {

    init {
        // Half the width, on the side set by the text direction.
        val margin = Language.currentDirectionFactor * -0.5f * width
        // Example: height 1, width 10 and sizingFactor 0.8 give 1 + 0.2 * 0.25 * 10 = 1.5, or 0.25
        // with small_margin.
        val margin_thickness =
            if (small_margin) height * 0.25f
            else height + (1f - DisplChar.sizingFactor) * 0.25f * width
        Node(this, margin, 0f, margin_thickness, height)
    }

    /** Ajoute le caractère en fin de ligne et indique s'il faut passer à une nouvelle ligne. */
    fun addDisplCharAndGetNeedNewLine(
        displChar: DisplChar
    ): Boolean {
        val addedNode = displChar.toNode(this.height.realPos)
        addedNode.setCharAtTailOf(this, type == LineType.Ghost)
        // Reference text on a row that is not main is faded like the old typed line in feedLine.
        if (type == LineType.Reference && !triple.isMain) {
            addedNode.forEachSurfaceInBranch {
                it.piu.color[3] = 0.3f
                it.addFlags(Flag2.transparentString)
            }
        }
        // A character still flagged notFinalString never ends the line.
        if (addedNode.containsAFlag(Flag2.notFinalString))
            return false
        val char = displChar.char
        // Example with deltaX 5 and height 1: before x 3 nothing but a newline wraps; from there a
        // break character wraps at once, and any other character only past 3.5.
        return when {
            char.isNewLine -> true
            Language.currentDirectionFactor * addedNode.x.realPos < deltaX * 0.6 -> false
            last_char_in_line.contains(char) -> {
                // A plain space is swapped for a space node flagged visibleSpaceString. That flag
                // stops the swap from repeating.
                if (char.toNormalized(false) == ' ' && !addedNode.containsAFlag(Flag2.visibleSpaceString)) {
                    val spaceNode = ' '.toNode(
                        this.height.realPos,
                        Flag2.visibleSpaceString or addedNode.flags
                    )
                    addedNode.disconnect()
                    spaceNode.setCharAtTailOf(this, type == LineType.Ghost)
                }
                true
            }
            (Language.currentDirectionFactor * addedNode.x.realPos) > (this.deltaX - this.height.realPos * 1.5)
            -> true
            else -> {
                false
            }
        }
    }

    /**
     * Places node, in its own parent's coordinates, right after the last child of this line and on
     * the same y; on a missing parent or child it prints an error and leaves node unmoved.
     */
    fun setNodeAtTheTail(node: Node) {
        val parent = node.parent
        if (parent == null) {
            printerror("No animal parent.")
            return
        }
        val tail_node = this.lastChild
        if (tail_node == null) {
            printerror("No lastChild.")
            return
        }
        val last_char_info = tail_node.positionAndDeltaInParent(parent)
        node.x.set(
            last_char_info.first.x + Language.currentDirectionFactor *
                    (last_char_info.second.x + node.deltaX),
            false, true
        )
        node.y.set(last_char_info.first.y, false, true)
    }


    companion object {
        private val last_char_in_line = setOf(
            ' ', '　', '\u2009', '，', '。', '；', '：', 'ー', '・', '！', '？', '）', '」', '』'
        )
    }
}

/** Applique [action] à chaque surface de la branche, ce noeud compris. */
internal inline fun Node.forEachSurfaceInBranch(action: (Surface) -> Unit) {
    (this as? Surface)?.let(action)
    val firstChild = firstChild ?: return
    // Preorder walk: down first, then right, climbing until a sibling is found; reaching this node
    // again ends it, and a failed climb before that prints an error and stops.
    val squirrel = Squirrel(firstChild)
    branch@ while (true) {
        (squirrel.pos as? Surface)?.let(action)
        if (squirrel.goDown()) continue
        do {
            if (squirrel.goRight()) continue@branch
            if (!squirrel.goUp()) {
                printerror("Pas de branch.")
                break
            }
        } while (squirrel.pos != this)
        break
    }
}
