/*
 * Works like OptionSwitch, but also dims another surface. The surface's alpha is 1 while the
 * switch is on and 0.2 while it is off. The alpha is set when the switch is built and again after
 * each action.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.AppRoot
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.SwitchButton
import com.wellaren.coqlib.nodes.TiledSurface

class OptionSwitchShowHide(ref: Node?, private val root: AppRoot,
                           private val surf: TiledSurface,
                           private val option: Long,
                           x: Float, y: Float,
                           height: Float, private val isInverted: Boolean = false,
                           private val doAction: ((Boolean) -> Unit)? = null)
    : SwitchButton(ref, isInverted != root.containsOption(option), x, y, height) {

    override fun action() {
        root.setOption(option, isInverted != this.isOn)
        doAction?.invoke(this.isOn)
        setIcon()
    }

    init {
        setIcon()
    }

    private fun setIcon() {
        // Alpha follows the switch, not the option, so with isInverted the surface is bright while
        // the option is cleared.
        surf.piu.color[3] = if (this.isOn) 1f else 0.2f
    }
}
