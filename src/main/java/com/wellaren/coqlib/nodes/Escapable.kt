package com.wellaren.coqlib.nodes

/** A screen that reacts to the Escape key or the back button (called by AppRootBase on its active screen). */
interface Escapable {
	fun escapeAction()
}
