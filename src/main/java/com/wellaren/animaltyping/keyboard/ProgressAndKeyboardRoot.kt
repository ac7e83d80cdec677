/*
 * Fills its parent node with either an on-screen keyboard or the animal's progress bar, choosing
 * between them from the user's options. open sizes the node, builds a fresh Keyboard and settles
 * which child is visible. It then tells the cylinder whether keyboard typing is shown, while close
 * passes null. showingKeyboard is the state that setKeyboard and checkDisplayed both read.
 */
package com.wellaren.animaltyping.keyboard

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.animal.Animal
import com.wellaren.animaltyping.animal.ProgressBar
import com.wellaren.animaltyping.screens.BackCylinderRoot
import com.wellaren.animaltyping.user.Option
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.hideAndTryToClose
import com.wellaren.coqlib.nodes.openAndShowBranch
import com.wellaren.coqlib.printerror

/**
 * keyResponder must also be a Node, because it is cast to become this node's parent; any other
 * implementation throws ClassCastException at construction.
 */
class ProgressAndKeyboardRoot(private val root: AppRoot,
                               private val keyResponder: KeyResponder,
                               private val cylinder: BackCylinderRoot,
                               private val animal: Animal,
) : Node(keyResponder as Node, 0f, 0f, 16f, 6f, 8f, 33554432L) {
    var showingKeyboard = false
        private set
    var keyboard: Keyboard? = null
    private val progress = ProgressBar(this, animal, false)

    /**
     * setKeyboard runs before checkDisplayed so the new keyboard already carries flag 2L when
     * hidden, letting checkDisplayed switch it. The cylinder call follows super.open so it reports
     * the state just settled.
     */
    override fun open() {
        val parent = this.parent
        if (parent == null) {
            printerror("No parent.")
            return
        }
        width.set(parent.width.realPos)
        height.set(parent.height.realPos)
        setKeyboard()
        checkDisplayed()
        super.open()
        cylinder.setTypingWithKeyboardAndCamera(showingKeyboard)
    }

    override fun close() {
        super.close()
        cylinder.setTypingWithKeyboardAndCamera(null)
    }

    override fun reshape() {
        val parent = this.parent
        if (parent == null) {
            printerror("No parent.")
            return
        }
        width.set(parent.width.realPos)
        height.set(parent.height.realPos)
    }

    fun checkDisplayed() {
        // The keyboard is hidden only when Option.wasUsingHardwareKeyboard is set together with
        // Option.helpKeyboardNotWanted or Option.shouldHideKeyboard; any other combination shows it.
        val shouldDisplayKeyboard = !root.containsOption(Option.wasUsingHardwareKeyboard) || !(root.containsOption(Option.helpKeyboardNotWanted) || root.containsOption(Option.shouldHideKeyboard))
        // When the wanted state equals the current one, nothing changes. On first open
        // showingKeyboard is false, so a keyboard that should show passes this check and gets flag
        // 2L removed.
        if (shouldDisplayKeyboard == showingKeyboard) return
        showingKeyboard = shouldDisplayKeyboard
        if (showingKeyboard) {
            hideAndTryToClose(progress)
            keyboard?.removeFlags(2L)
        } else {
            keyboard?.let { hideAndTryToClose(it) }
            progress.removeFlags(2L)
        }
        if (containsAFlag(1L)) {
            if (showingKeyboard) {
                keyboard?.let { openAndShowBranch(it) }
            } else {
                openAndShowBranch(progress)
            }
            cylinder.setTypingWithKeyboardAndCamera(showingKeyboard)
        }
    }

    /**
     * Options are read only here, so changes to keyboardUpperCase, dontShowHands or dottedVowels
     * take effect at the next open. The previous keyboard is disconnected before being replaced.
     */
    private fun setKeyboard() {
        keyboard?.disconnect()
        keyboard = Keyboard(this, root.keyboardStruct, root.ctx, keyResponder, root.containsOption(Option.keyboardUpperCase), root.containsOption(Option.staticTypingField), false).apply {
            this.animal = this@ProgressAndKeyboardRoot.animal
            setFingerIdAndColor()
            if (!root.containsOption(Option.dontShowHands)) {
                addHands()
            }
            if (root.containsOption(Option.dottedVowels)) {
                setVowelsAsDotted(true)
            }
            if (!showingKeyboard) {
                addFlags(2L)
            }
        }
    }
}
