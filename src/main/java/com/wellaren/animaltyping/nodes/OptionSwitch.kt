/*
 * Ties a switch button to one AppRoot option. It starts as the stored option XOR isInverted. Each
 * action stores the state back through the same XOR, and the callback receives the raw switch
 * state.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.AppRoot
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.SwitchButton

class OptionSwitch(ref: Node?, private val root: AppRoot,
                   private val option: Long,
                   x: Float, y: Float,
                   height: Float, private val isInverted: Boolean = false,
                   private val doAction: ((Boolean) -> Unit)? = null)
    : SwitchButton(ref, isInverted != root.containsOption(option), x, y, height) {

    override fun action() {
        root.setOption(option, isInverted != this.isOn)
        doAction?.invoke(this.isOn)
    }
}
