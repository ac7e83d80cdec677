package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.R
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.nodes.Enterable
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.LanguageSurface
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.makeSelectable

/**
 * Title screen of the app. Pressing enter or any key leads to the user selection screen.
 */
class Welcome(private val root: AppRoot) : Screen(root), Enterable, KeyResponder {

    init {
        addFlags(4096L)
        makeSelectable(this)

        // The title image
        LanguageSurface(this, R.drawable.title, 0f, -0.35f, 0.7f, 10f, 131072L)
    }

    override fun enterAction() {
        root.changeActiveScreenToNewOfClass(SelectUser::class.java)
    }

    /**
     * Any key, whichever it is, acts as enter. Key releases and modifier changes are ignored.
     */
    override fun keyDown(key: KeyboardInput) {
        enterAction()
    }

    override fun modifiersChangedTo(newModifiers: Int) {}

    override fun keyUp(key: KeyboardInput) {}

}
