/*
 * Builds a screen that lists the fonts offered for the current language in a sliding menu. Each
 * font that passes the availability check becomes a button whose label is drawn in that font.
 * Choosing one saves it in the prefs, makes it the current font and opens OptionsMain. Key presses
 * scroll the menu, and Escape does the same as the back button.
 */
package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.nodes.GoBack
import com.wellaren.animaltyping.nodes.GoToMainMenu
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.graph.FontManager
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.SlidingMenu
import com.wellaren.coqlib.nodes.addFrameAndString
import com.wellaren.coqlib.printdebug
import com.wellaren.coqlib.printwarning

class SelectFont(root: AppRoot) : Screen(root), KeyResponder, Escapable {
    private val menu: SlidingMenu
    private val goBack: Button

    init {
        val g = Node(this, 0f, 0f, 8f, 6f, 10f)
        menu = SlidingMenu(
            g, 4,
            0f, 0f, 8f, 3.5f, 1.2f, 524288L
        )
        // A font that fails the availability check gets null from the factory, and the let skips
        // it, so the menu can hold fewer items than there are font ids, or none at all.
        for (fontRes in FontManager.getFontIdsForLanguage(Language.current)) {
            SelectFontButton(fontRes, root, menu.itemRelativeWidth, 1f)?.let { menu.addItem(it) }
        }
        // Kept as a field so that escapeAction can run the same navigation as tapping the button.
        goBack = GoBack(g, root, OptionsMain::class.java, -2f, -2.5f, 0.6f, 10f)
        GoToMainMenu(g, root, 0.5f, -2.5f, 0.6f, 8f, 4f)
    }

    override fun escapeAction() {
        goBack.action()
    }

    override fun keyDown(key: KeyboardInput) {
        menu.scroll(key)
    }

    /**
     * Key releases and modifier changes are ignored; only keyDown scrolls the menu.
     */
    override fun keyUp(key: KeyboardInput) {
    }

    override fun modifiersChangedTo(newModifiers: Int) {
    }

    /**
     * The constructor is private, so every instance has to come through invoke, which runs the
     * availability check first.
     */
    private class SelectFontButton private constructor(
        fontname: String,
        private val fontResId: Int,
        private val root: AppRoot,
        width: Float,
        height: Float
    ) : Button(null, 0f, 0f, height) {

        companion object {
            /**
             * Called with constructor syntax but returns null for a font that is not available, so
             * callers must handle a missing button.
             */
            operator fun invoke(fontId: Int, root: AppRoot, width: Float, height: Float): SelectFontButton? {
                val name = FontManager.getNameOfFont(fontId)
                if (!FontManager.isFontAvailable(fontId, root.ctx)) {
                    printwarning("font $fontId : $name not available.")
                    return null
                }
                printdebug("font $fontId : $name found.")
                return SelectFontButton(
                    name,
                    fontId,
                    root, width, height
                )
            }
        }

        init {
            // The base Button gets only a height, so the width passed in (the menu's item width)
            // is applied here.
            this.width.set(width)
            // Prefix the font name with a sample of the current language's script.
            val s = when (Language.current) {
                Language.Arabic  -> "Aa Bb سلام - $fontname"
                Language.Korean  -> "동해물과 - $fontname"
                Language.Japanese -> "Aa Bb あア きキ 風 - $fontname"
                Language.ChineseTrad -> "Aa Bb 漢體書寫 - $fontname"
                Language.ChineseSimpl -> "Aa Bb 汉体书写 - $fontname"
                Language.Russian -> "Aa Bb Лошадь - $fontname"
                Language.Greek   -> "Πεταλούδα - $fontname"
                else             -> fontname
            }
            // The string texture is built with fontResId, so each label previews its own font,
            // including any script sample placed before the name.
            addFrameAndString(Texture.getPng(Cst.buttonFrameId), Texture.getConstantString(s, fontResId))
        }

        override fun action() {
            // The choice is saved to the prefs and applied through FontManager before the screen
            // changes.
            root.prefs.fontResId = fontResId
            FontManager.setCurrent(fontResId, root.ctx)
            root.changeActiveScreenToNewOfClass(OptionsMain::class.java)
        }
    }
}
