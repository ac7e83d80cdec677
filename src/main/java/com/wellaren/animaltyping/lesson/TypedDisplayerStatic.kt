/*
 * Shows the reference, ghost and typed text lines in a framed node that sits between a top node
 * and the keyboard, with the typing animal and a ghost animal placed at the tail of their lines.
 * addDisplayedChars puts characters into the active line of the matching type, starting a new line
 * when one fills, then moves the ghost, animal and cursor after the newest character. open takes
 * the detached animal into the text and schedules updatePosition on a timer, and reshape schedules
 * it again. release gives the animal back to the cylinder and disconnects, and updateToTheme
 * recolours every surface under each triple line.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.animal.Animal
import com.wellaren.animaltyping.keyboard.ProgressAndKeyboardRoot
import com.wellaren.animaltyping.screens.BackScreen
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.animaltyping.text.updateColorAsChar
import com.wellaren.coqlib.graph.scheduleGL
import com.wellaren.coqlib.nodes.Frame
import com.wellaren.coqlib.nodes.Framing
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Squirrel
import com.wellaren.coqlib.nodes.Surface
import com.wellaren.coqlib.printerror
import java.util.Timer

/**
 * Text sliding when the cursor goes out, with static animal
 */
class TypedDisplayerStatic(
        private val screen: BackScreen,
        private val top: Node,
        private val bottom: ProgressAndKeyboardRoot,
        fastDisplay: Boolean,
        showTextCursor: Boolean,
) : Node(screen.cylinder, 0f,
        0.29f,
        19f * if (screen.screenRatio < 1f) 0.7f else 1f, 4.5f, 10f, 0L, false
), TypedDisplayer {

    /**
     * These three flags read the sliding text back on each access, so they always reflect its
     * current state.
     */
    override val needRefChar: Boolean
        get() = sliding_back.needRefChar

    override val canAddGhostChar: Boolean
        get() = sliding_back.canAddGhostChar

    override val requiredGhostChar: Boolean
        get() = sliding_back.requiredGhostChar

    /**
     * This one height is shared by the sliding text back's lines and the cursor, so text and
     * cursor stay the same size.
     */
    private val text_height: Float = 1.35f * DisplChar.relativeStringHeight
    private val frame: Frame
    private val sliding_back: SlidingTextBack
    override val animal: Animal
    override val ghost: Animal
    private val cursor: TextCursor?
    private var positionTimer: Timer? = null

    /**
     * Order matters here: sliding_back must exist before the ghost, which takes its height from
     * the reference line, and before the cursor, which is created inside sliding_back.
     */
    init {
        scaleX.set(0.18f)
        scaleY.set(0.18f)
        frame = Frame(this, Framing.center, 0.3f, R.drawable.back_h, 0f, 0x0800)
        sliding_back = SlidingTextBack(this, text_height, screen.screenRatio < 1f, fastDisplay)
        animal = screen.cylinder.getDetachedAnimal()
        ghost = Animal(null, null, 0f, sliding_back.active_ref_line.height.realPos, 0f, false)
        ghost.simpleMoveToParent(sliding_back, true)
        cursor = if (showTextCursor) TextCursor(sliding_back, 0f, 0f, text_height, false) else null
    }

    override fun addDisplayedChars(
            displChars: List<DisplChar>, lineDest: LineType, removeFlags: Long,
            animalWinning: Boolean?
    ) {
        var line = when (lineDest) {
            LineType.Reference -> sliding_back.active_ref_line
            LineType.Ghost -> sliding_back.active_ghost_line
            LineType.Typed -> sliding_back.active_typed_line
        }
        // Tail characters matching removeFlags are dropped before anything is appended, so a
        // single call can both replace and extend the line.
        line.deleteTailChars(removeFlags)
        for (dc in displChars) {
            // When a line reports it is full, feedLine supplies a fresh active line of the same
            // type, and the remaining characters go there.
            if (line.addDisplCharAndGetNeedNewLine(dc)) {
                line = sliding_back.feedLine(lineDest)
            }
        }
        // The tail nodes are set again after appending so the ghost, animal and cursor sit after
        // the newest character, possibly on a newly fed line.
        when (lineDest) {
            LineType.Ghost -> {
                line.setNodeAtTheTail(ghost)
                ghost.wakeUpAndAnimate()
                ghost.isWinner = animalWinning
            }
            LineType.Typed -> {
                line.setNodeAtTheTail(animal)
                val last = line.lastChild
                // The animal sleeps while the typed line ends in a character flagged as an
                // erroneous string; otherwise it animates.
                if (last != null && last.containsAFlag(Flag2.erroneousString)) animal.putToSleep()
                else animal.wakeUpAndAnimate()
                if (cursor != null) {
                    line.setNodeAtTheTail(cursor)
                    cursor.touch()
                }
            }
            else -> {}
        }
    }

    override fun updateToTheme() {
        // Only TripleLine siblings among the sliding back's children are recoloured, together with
        // all of their descendants.
        val thesLines = sliding_back.firstChild
        if (thesLines != null) {
            val sq = Squirrel(thesLines)
            do {
                val l = sq.pos as? TripleLine
                if (l != null) {
                    (l as? Surface)?.updateColorAsChar()
                    val firstChild = l.firstChild
                    if (firstChild != null) {
                        val sqChild = Squirrel(firstChild)
                        // Depth-first walk over the descendants of the triple line.
                        walk@ while (true) {
                            (sqChild.pos as? Surface)?.updateColorAsChar()
                            if (sqChild.goDown()) continue@walk
                            do {
                                // Climb until an ancestor has a right sibling; reaching the triple
                                // line again means its whole subtree is done, and a failed climb
                                // is logged and ends the walk.
                                if (sqChild.goRight()) continue@walk
                                if (!sqChild.goUp()) {
                                    printerror("Pas de branch.")
                                    break@walk
                                }
                            } while (sqChild.pos !== l)
                            break@walk
                        }
                    }
                }
            } while (sq.goRight())
        }
        cursor?.updateWithTheme()
    }

    override fun release() {
        screen.cylinder.putBackAnimal()
        // The animal gets fixed height, position and non-typing state back before this node
        // disconnects.
        animal.animalRelHeight = 0.6f
        animal.y.pos = 0.22f
        animal.isTyping = false
        animal.wakeUpAndAnimate()
        disconnect()
    }

    override fun open() {
        super.open()
        // The parent check makes a repeated open a no-op after super.open.
        if (animal.parent != null) return  // Already open
        animal.moveToParent(sliding_back, false)
        animal.animalRelHeight = sliding_back.active_ref_line.height.realPos
        animal.y.pos = 0f
        animal.isTyping = true
        sliding_back.active_typed_line.setNodeAtTheTail(animal)
        if (cursor != null) sliding_back.active_typed_line.setNodeAtTheTail(cursor)
        sliding_back.active_ghost_line.setNodeAtTheTail(ghost)
        // The previous timer is cancelled so only the latest scheduled layout update runs.
        positionTimer?.cancel()
        positionTimer = Timer().also {
            it.scheduleGL(0.1f) { updatePosition() }
        }
    }

    /**
     * Centres the node between the top node's lower edge and the keyboard's upper edge. The scale
     * is the smaller of two ratios: the gap, floored at 0.1 so an overlap never gives zero or a
     * negative value, over the node height; and the screen width minus 0.05, capped at 6 and
     * floored at 0.1, over the node width.
     */
    private fun updatePosition() {
        val yTopTyping = top.y.realPos - top.deltaY

        val yBotTyping = bottom.keyboard?.let { keyboard ->
            keyboard.y.realPos + keyboard.deltaY
        } ?: run {
            // Without a keyboard, bottom's own y is used as the lower edge.
            printerror("No vk.")
            bottom.y.realPos
        }
        y.set((yTopTyping + yBotTyping) * .5f, false)
        var scale = maxOf(yTopTyping - yBotTyping, 0.1f)
        scale = minOf(scale / height.realPos, maxOf(minOf(screen.width.realPos - 0.05f, 6f),
                0.1f) / width.realPos)
        scaleX.set(scale, false)
        scaleY.set(scale, false)
    }

    override fun reshape() {
        super.reshape()
        // A reshape changes the sizes updatePosition reads, so layout is scheduled again.
        positionTimer?.cancel()
        positionTimer = Timer().also {
            it.scheduleGL(0.1f) { updatePosition() }
        }
    }
}
