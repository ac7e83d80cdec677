/*
 * Draws a thin blinking text cursor whose colour follows the theme; touch restarts the blinking,
 * open starts it and close stops it.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.coqlib.graph.Color
import com.wellaren.coqlib.graph.scheduleAtFixedRateGL
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Surface
import java.util.Timer

/**
 * Width is 5% and height 80% of the string height.
 */
class TextCursor(
    parent: Node, x: Float, y: Float, stringHeight: Float, inCylinder: Boolean,
) :
    Surface(
        parent, x, y,
        stringHeight * 0.05f,
        stringHeight * 0.8f,
        flags = if (inCylinder) Flag2.inCylinder else 0L
    ) {

    init {
        if (inCylinder) z.set(Cst.cylRadius)
        updateWithTheme()
    }

    private var timer: Timer? = null

    /** Rend le curseur visible et relance le clignotement. */
    fun touch() {
        // The old timer is cancelled first, so two timers never toggle the same flag out of step.
        timer?.cancel()
        addFlags(1L)
        val newTimer = Timer()
        newTimer.scheduleAtFixedRateGL(0.8f, 0.8f) { toggleFlag(1L) }

        timer = newTimer
    }

    override fun open() {
        super.open()
        touch()
    }

    override fun close() {
        super.close()
        // Dropping the timer lets a later touch or open start afresh.
        timer?.cancel()
        timer = null
    }

    fun updateWithTheme() {
        piu.color = if (DisplChar.darkBackground) Color.WhiteBeige.color else Color.Black.color
    }
}
