/*
 * A framed button showing the localized menu string; pressing it makes a new MainMenu the active
 * screen.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.screens.MainMenu
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.addFrameAndString

class GoToMainMenu(ref: Node, private val root: AppRoot, x: Float, y: Float, height: Float, lambda: Float, maxWidth: Float? = null) : Button(ref, x, y, height, lambda, if(lambda > 0f) 524288L else 0L) {

	init {
		// With no maxWidth the width is twice the parent's deltaX, e.g. deltaX 0.4 gives 0.8.
		width.set(maxWidth ?: (ref.deltaX * 2f))
		addFrameAndString(Cst.buttonFrameId, R.string.menu)
	}

	override fun action() {
		root.changeActiveScreenToNewOfClass(MainMenu::class.java)
	}
}
