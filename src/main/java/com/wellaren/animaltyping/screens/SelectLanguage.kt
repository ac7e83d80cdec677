/*
 * Lists an automatic entry and one button per selectable language. Where the buttons lead depends
 * on whether the user is new: new users go on to SelectLayout and back to SelectUser. Otherwise
 * both lead to OptionsMain, and a main-menu button is also shown.
 */
package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.nodes.GoBack
import com.wellaren.animaltyping.nodes.GoToMainMenu
import com.wellaren.animaltyping.nodes.SelectLanguageButton
import com.wellaren.animaltyping.nodes.TitleBloc
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen

class SelectLanguage(root: AppRoot) : Screen(root), Escapable {
    private val goBack: Button

    init {
        TitleBloc(this)
        val g = Node(this, 0f, 0f, 6f, 6f, 10f)
        val goToClass = if (root.prefs.asNew) SelectLayout::class.java else OptionsMain::class.java
        SelectLanguageButton(g, root, null, goToClass, 0f, 2.45f, 1.1f,
            16f)
        // The buttons form rows of four. Index i=5 gives column 1 (x −0.5) and row 1 (y 0.4), with
        // a last argument of 17.
        for ((i, lang) in Cst.selectableLanguages.withIndex()) {
            SelectLanguageButton(g, root, lang, goToClass,
                -1.5f + i % 4,
                1.4f - (i / 4),
                1.8f / 2f,
                20f - 0.6f * i)
        }
        val goToClass2 = if (root.prefs.asNew) SelectUser::class.java else OptionsMain::class.java
        goBack = GoBack(g, root, goToClass2, -2f, -2.5f, 0.6f, 10f)
        if (!root.prefs.asNew) GoToMainMenu(g, root, 0f, -2.5f, 0.6f, 8f)
    }

    override fun escapeAction() {
        goBack.action()
    }
}
