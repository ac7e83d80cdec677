/*
 * Shows bonus progress as a green bar over a dark background inside a tiled frame. The node is
 * built 12 units tall and scaled to the requested height. Accountant calls setBonus after each
 * input to set the fill from the multiplier plus the fraction toward the next step.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.R
import com.wellaren.coqlib.graph.Color
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Surface
import com.wellaren.coqlib.nodes.TiledSurface
import kotlin.math.min

class Gauge(refNode: Node, x: Float, y: Float, height: Float) : Node(refNode, x, y, 6f, 12f) {

    private var green: Surface
    var        goodCountForBonus = 8

    init {
        // Scales the 12-unit-tall node to the requested height: height 24 gives a scale factor of
        // 2.
        val sf = height / 12
        scaleX.set(sf); scaleY.set(sf)

        Surface(this,0f,0f,4f,10f).piu.setColor(Color.GrayDark2.color)
        green = Surface(this,0f,0f,4f,10f, 10f).apply {
            piu.setColor(Color.GreenFluo.color)
        }
        TiledSurface(this, R.drawable.gauge,0f,0f,12f, 0f)
    }

    /** Sets the indicator to [bonusMulti]+[goodCount]/[goodCountForBonus]. */
    fun setBonus(bonusMulti: Int, goodCount: Int) {
        // The fill is capped at 5. For example, multiplier 1 with 10 of 20 good types gives 1 +
        // 0.05 + 0.45 = 1.5, so height 3 and y -3.5.
        val alpha = min(5f, bonusMulti.toFloat() + 0.05f + goodCount*0.9f/goodCountForBonus)
        val h = 2*alpha
        green.height.setPos(h)
        // Moves the bar so that it grows upward from a fixed lower edge: at height 10 it lines up
        // with the background at y 0.
        green.y.setPos((h-10)/2)
    }
}
