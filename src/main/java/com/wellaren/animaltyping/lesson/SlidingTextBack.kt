/*
 * Scrolls typed text through a chain of TripleLine rows, each with a reference, a typed and a
 * ghost line. Three cursors record which row each line type is writing on. feedLine moves one
 * cursor to the next row, creating that row if needed; moving the typed cursor also scrolls this
 * node and swaps which row is faded. The boolean properties compare the rows of the cursors, so
 * callers know when reference or ghost characters must or may be added.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.Flag2
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.printerror

/**
 * Takes the width of ref, and its z is 60 when fast and 20 otherwise.
 */
class SlidingTextBack(
    ref: Node,
    val text_height: Float,
    vertical: Boolean,
    fast: Boolean,
) :
    Node(
        ref, 0f, 0f,
        ref.width.realPos, 1f, z = if (fast) 60f else 20f
    ) {

    /**
     * Oldest row still kept; all three cursors start on it.
     */
    var triple_head: TripleLine = TripleLine(null, this, 0f, vertical)
    var active_ref_line: StaticLine = triple_head.ref_line
    var active_typed_line: StaticLine = triple_head.typed_line
    var active_ghost_line: StaticLine = triple_head.ghost_line

    /** Passe à la ligne suivante pour le type de ligne donné et retourne la nouvelle ligne active. */
    fun feedLine(lineType: LineType): StaticLine {
        val currentTriple = when (lineType) {
            LineType.Reference -> active_ref_line.triple
            LineType.Ghost -> active_ghost_line.triple
            LineType.Typed -> active_typed_line.triple
        }

        val used_triple = currentTriple.getOrCreateNext()

        val res = when (lineType) {
            LineType.Reference -> {
                active_ref_line = used_triple.ref_line
                used_triple.ref_line
            }

            LineType.Ghost -> {
                active_ghost_line = used_triple.ghost_line
                used_triple.ghost_line
            }

            LineType.Typed -> {
                active_typed_line = used_triple.typed_line
                used_triple.isMain = true
                currentTriple.isMain = false
                val parent = parent!!
                val pos =
                    used_triple.positionInParent(parent)
                // Shifts this node by the y offset of the new row in the parent, so the view
                // follows the new typed row.
                y.move(-pos.y, false, true)
                // Empties the old reference line; the loop ends only because each disconnect
                // removes the child from that line.
                while (currentTriple.ref_line.lastChild != null) {
                    currentTriple.ref_line.lastChild?.disconnect()
                }
                // L'ancienne ligne tapée s'estompe, la nouvelle ligne de référence redevient opaque.
                currentTriple.typed_line.forEachSurfaceInBranch {
                    it.piu.color[3] = 0.3f
                    it.addFlags(Flag2.transparentString)
                }
                used_triple.ref_line.forEachSurfaceInBranch {
                    it.piu.color[3] = 1f
                    it.removeFlags(Flag2.transparentString)
                }

                active_typed_line
            }
        }

        // On ne déconnecte la plus ancienne ligne que si aucune ligne active n'y est plus.
        if (triple_head == active_typed_line.triple) return res
        if (triple_head == active_ref_line.triple) return res
        if (triple_head == active_ghost_line.triple) return res
        val next = triple_head.next ?: return res
        if (next == active_typed_line.triple) return res
        val oldHead = triple_head
        triple_head = next
        oldHead.disconnect()
        return res
    }

    val needRefChar: Boolean
        get() {
            // True when the reference cursor is on the typed row or on the row right after it.
            if (active_ref_line.triple == active_typed_line.triple)
                return true
            val next = active_typed_line.triple.next
            if (next == null) {
                printerror(
                    "active typed " + active_typed_line.triple + ". "
                            + "Pas de next triple et ref pas sur la même ligne que typed?"
                )
                return true
            }
            return active_ref_line.triple == next
        }

    /**
     * False once the ghost cursor is two rows ahead of the typed row.
     */
    val canAddGhostChar: Boolean
        get() =
            active_ghost_line.triple != active_typed_line.triple.next?.next

    /** Demande un ghost obligatoire. */
    val requiredGhostChar: Boolean
        get() {
            val next = active_ghost_line.triple.next
            return next?.next == active_typed_line.triple
        }
}
