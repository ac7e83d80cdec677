/*
 * Builds a chain of text rows, each a node with three StaticLine children: the reference line on
 * one side of the row's centre, and the ghost and typed lines sharing the other side. The
 * companion invoke creates a row and links it from its predecessor's next, and getOrCreateNext
 * grows the chain one row at a time.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.coqlib.Language
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.openAndShowBranch
import kotlin.math.max

class TripleLine private constructor(parent : Node, y : Float, width : Float, spacing : Float, line_height : Float, totalHeight : Float, val vertical : Boolean, isMain : Boolean) : Node(parent, 0f, y, width, totalHeight, 0f, 0L, isMain) {
    var next : TripleLine? = null

    var isMain = isMain

    var ref_line : StaticLine
    var ghost_line : StaticLine
    var typed_line : StaticLine

    init {
        // The reference line sits at +advance/2 and the ghost and typed lines at -advance/2, so
        // their centres are one line height plus spacing apart.
        val line_advance = line_height + spacing

        ref_line = StaticLine(this, line_advance/2f, width, line_height, LineType.Reference, vertical)
        ghost_line = StaticLine(this, -line_advance/2f, width, line_height, LineType.Ghost, vertical)
        typed_line = StaticLine(this, -line_advance/2f, width, line_height, LineType.Typed, vertical)
    }

    companion object {
        operator fun invoke(previous : TripleLine?, parent: SlidingTextBack, y : Float, vertical: Boolean) : TripleLine {
            val text_height = parent.text_height

            // Padding shrinks as the text grows and is zero from height 1 upward: text_height 0.5
            // gives 0.3, and the row height below becomes 1.1 + 0.6 = 1.7.
            val padding = max(1f-text_height,0f) * 0.6f

            val line_height = when (Language.current) {
                Language.Japanese, Language.ChineseTrad, Language.ChineseSimpl, Language.Vietnamese -> 0.75f*text_height
                else -> text_height
            }

            val height = text_height * 2.2f + 2f*padding
            return TripleLine(previous ?: parent, y, (previous?.width ?: parent.width).realPos, padding, line_height, height, vertical, previous == null).apply {
                previous?.next = this
            }
        }
    }

    fun getOrCreateNext() : TripleLine {
        // Returns the next line, or creates and opens it.
        return next ?: run {
            val y = this.y.realPos - 2f * deltaY
            val parent = this.parent as SlidingTextBack
            invoke(this, parent, y, vertical)
                .apply {
                    openAndShowBranch()
                }
        }
    }
}
