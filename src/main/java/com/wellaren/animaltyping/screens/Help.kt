/*
 * Screen that shows HTML text in a scrolling text view with an OK button below it, both inside one
 * block node. OK, Escape and Enter all open a new instance of goToScreen. Whenever the screen
 * opens or is reshaped, the text height is recomputed from the view's real width and the screen
 * ratio, and the block's children are realigned.
 */
package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.nodes.StringButton
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Enterable
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.TextViewWrapper
import com.wellaren.coqlib.nodes.alignTheChildren
import kotlin.math.max

class Help(root: AppRoot, htmlContent: String, goToScreen: Class<out Screen>) : Screen(root),
    Escapable, Enterable {
    private val block = Node(this, 0f, 0f, 5f, 5f)
    private val textView: TextViewWrapper = TextViewWrapper(block, root, htmlContent, 0f, 0f, 5f, 5f)
    private val okButton: Button = StringButton(block, root, R.string.ok, { it.changeActiveScreenToNewOfClass(goToScreen) },
        0f, 0f, 5f, 0.4f, 0f)

    override fun escapeAction() {
        okButton.action()
    }

    override fun enterAction() {
        okButton.action()
    }

    override fun open() {
        checkSizes()
        super.open()
    }

    override fun reshape() {
        checkSizes()
        super.open()
    }

    private fun checkSizes(){
        val screenRatio = this.screenRatio
        // Keeps 0.5 for the button and at least 2 for the text: a width of 5 at ratio 1.6 gives 5
        // / 1.6 - 0.5 = 2.625, while at ratio 2.5 the result of 1.5 is raised to 2.
        textView.height.set(max(textView.width.realPos / screenRatio - 0.5f, 2f))
        // Realigning runs after the resize, so the button's position follows the new text height.
        block.alignTheChildren(1)
    }

}
