/*
 * Offers an automatic entry and a sliding menu of the layouts allowed for the current language,
 * shown two per row. A tap stores the layout, re-syncs the app with the user's prefs and moves on.
 * New users go next to UserEnterNewName and back to SelectUser; other users go to OptionsKeyboard
 * both ways. Key presses scroll the menu, and Escape does the same as the back button.
 */
package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.addCountryFlag
import com.wellaren.animaltyping.addLayoutIcon
import com.wellaren.animaltyping.keyboard.Layout
import com.wellaren.animaltyping.nodes.GoBack
import com.wellaren.animaltyping.nodes.GoToMainMenu
import com.wellaren.animaltyping.nodes.TitleBloc
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.SlidingMenu

class SelectLayout(root: AppRoot) : Screen(root), Escapable, KeyResponder {
    private val menu: SlidingMenu
    private val goBack: Button

    private class SelectLayoutButton(
        ref: Node?, private val root: AppRoot, private val layout: Layout?,
        private val goToScreen: Class<out Screen>,
        x: Float, y: Float, height: Float
    ) : Button(ref, x, y, height, 0f) {
        override fun action() {
            root.prefs.layout = layout
            // The sync runs after the pref is written, so it sees the new layout before the next
            // screen opens.
            root.syncAppWithAllUserPrefs(false)
            root.changeActiveScreenToNewOfClass(goToScreen)
        }

        init {
            // The width is twice the height so the flag, offset left by half a height, and the
            // layout icon fit side by side.
            width.set(2f * height)
            // A null layout means automatic. It shows the first allowed layout, so this needs at
            // least one allowed layout for the current language.
            val layout2 = layout ?: Layout.allowedsForCurrentLanguage[0]
            addCountryFlag(-0.5f * height, 0f, height, layout2.countryFlag)
            addLayoutIcon(0f, 0.15f, height, layout2.type)
            // Only the automatic button gets the label.
            if (layout == null) FramedString(
                this, Cst.textGrayFrameId,
                Texture.getLocalizedString(R.string.auto), 0f, -0.25f, 1.5f*height, 0.45f
            )
        }
    }

    init {
        TitleBloc(this)
        val g = Node(this, 0f, 0f, 5f, 6f, 10f)
        val goToClass = if (root.prefs.asNew) UserEnterNewName::class.java else OptionsKeyboard::class.java
        SelectLayoutButton(g, root, null, goToClass, 0f, 2.5f, 1.1f)
        menu = SlidingMenu(g, 4, 0f, 0f, 4f, 3.5f, 1.2f, 0L)
        // chunked(2) turns five layouts into [a,b], [c,d], [e]. A full pair becomes one row Node
        // with buttons at x −1.3 and 1.3. A lone last layout is added as a single centred button.
        for (pair in Layout.allowedsForCurrentLanguage.toList().chunked(2)) {
            menu.addItem(
                if (pair.size > 1) Node(null, 0f, 0f, 5f, 1f).apply {
                    SelectLayoutButton(this, root, pair[0], goToClass,
                        -1.3f, 0f, 1f)
                    SelectLayoutButton(this, root, pair[1], goToClass,
                        1.3f, 0f, 1f)
                } else SelectLayoutButton(null, root, pair[0], goToClass,
                    0f, 0f, 1f))
        }
        val goToClass2 = if (root.prefs.asNew) SelectUser::class.java else OptionsKeyboard::class.java
        goBack = GoBack(g, root, goToClass2, -2f, -2.5f, 0.6f, 10f)
        // The main-menu shortcut is left out during first-time setup.
        if (!root.prefs.asNew) GoToMainMenu(g, root, 0f, -2.5f, 0.6f, 8f)
    }

    override fun escapeAction() {
        goBack.action()
    }

    /**
     * Only key presses are used, to scroll the layout menu.
     */
    override fun keyDown(key: KeyboardInput) {
        menu.scroll(key)
    }

    override fun keyUp(key: KeyboardInput) {
    }

    override fun modifiersChangedTo(newModifiers: Int) {}
}
