/*
 * Switch tied directly to an AppRoot option, with no inversion. It shows its state on an outside
 * icon surface by swapping between tileOn and tileOff.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.AppRoot
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.SwitchButton
import com.wellaren.coqlib.nodes.TiledSurface

class OptionSwitchWithIcon(ref: Node?, private val root: AppRoot,
                           private val iconSurf: TiledSurface,
                           private val option: Long,
                           private val tileOn: Int, private val tileOff: Int,
                           height: Float,
                           private val doAction: ((Boolean) -> Unit)? = null)
    : SwitchButton(ref, root.containsOption(option), 0f, 0f, height) {

    override fun action() {
        root.setOption(option, this.isOn)
        // The tile changes after the option is stored and before the callback runs. The first tile
        // comes from the stored option in init.
        iconSurf.updateTile(if (this.isOn) tileOn else tileOff, 0)
        doAction?.invoke(this.isOn)
    }

    init {
        iconSurf.updateTile(if (this.isOn) tileOn else tileOff, 0)
    }
}
