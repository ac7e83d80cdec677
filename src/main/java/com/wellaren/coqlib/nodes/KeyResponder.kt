package com.wellaren.coqlib.nodes

import com.wellaren.coqlib.KeyboardInput

/** Receives the key events routed by AppRootBase to its active screen (and the virtual keys of KeyboardButton). */
interface KeyResponder {
	fun keyDown(key: KeyboardInput)
	fun keyUp(key: KeyboardInput)
	fun modifiersChangedTo(newModifiers: Int)
}
