/*
 * Shows a short-lived multiplier tile on the gauge. The first init chooses the tile, grows and
 * fades it in, and plays an arpeggio whose offset depends on the multiplier. The second init opens
 * the branch, closes it after a delay, and disconnects the node after a further delay.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.R
import com.wellaren.coqlib.SoundManager
import com.wellaren.coqlib.graph.scheduleGL
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.closeBranch
import com.wellaren.coqlib.nodes.openAndShowBranch
import com.wellaren.coqlib.nodes.TiledSurface
import java.util.Timer
import kotlin.math.max

// Little wild inscription saying 'x2' or 'x3 !'
internal class MultiBonus(gauge: Node, bonusMulti: Int): TiledSurface(gauge, R.drawable.time_bonus, 0f, 0f, 12f, 2.5f) {

    init {

        // The tile index is the multiplier minus one, floored at 0: 3 uses tile 2, and both 1 and
        // 0 use tile 0.
        updateTileI(max(0, bonusMulti - 1))
        x.fadeInFromDef(-10f)
        y.fadeInFromDef(-5f)
        width.fadeIn(-width.defPos * 0.5f)
        height.fadeIn(-height.defPos * 0.5f)

        // Multipliers outside 1 to 4 play the arpeggio with offset 0.
        when (bonusMulti) {
            4 -> SoundManager.playWithResId(R.raw.arpeggio, -1)
            3 -> SoundManager.playWithResId(R.raw.arpeggio, -4)
            2 -> SoundManager.playWithResId(R.raw.arpeggio, -5)
            1 -> SoundManager.playWithResId(R.raw.arpeggio, -7)
            else -> SoundManager.playWithResId(R.raw.arpeggio, 0)
        }
    }

    init {
        openAndShowBranch(this)

        Timer().scheduleGL(2000L) {
            closeBranch(this@MultiBonus)
            Timer().scheduleGL(1f) {
                disconnect()
            }
        }
    }


}
