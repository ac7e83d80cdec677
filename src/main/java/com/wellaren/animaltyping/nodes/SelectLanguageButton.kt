/*
 * A flag button that stores its language in the user prefs when pressed, where null stands for
 * automatic. It then reapplies all user preferences to the app and switches to a new screen of the
 * given class. The prefs are written before the sync, and the sync runs before the screen change.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.R
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.TiledSurface

class SelectLanguageButton(
	parent: Node,
	private val root: AppRoot,
	private val language: Language?,
	private val goToScreen: Class<out Screen>,
	x: Float, y: Float, height: Float, lambda : Float,
) : Button(parent, x, y, height, lambda, 524288L) {
	init {
		// A null language means "automatic": show the system language flag with a label.
		TiledSurface(this, Cst.languageFlagsId, 0f, 0f, height, 0f, language?.ordinal ?: Language.systemLanguage.ordinal)
		if (language == null) {
			val strTex = Texture.getLocalizedString(R.string.auto)
			// The label sits slightly above center, 1.5 button heights wide and 0.4 heights tall.
			FramedString(this, Cst.textGrayFrameId, strTex, 0f, 0.15f, height * 1.5f, height * 0.4f)
		}
	}

	override fun action() {
		root.prefs.language = language
		root.syncAppWithAllUserPrefs(false)
		root.changeActiveScreenToNewOfClass(goToScreen)
	}
}
