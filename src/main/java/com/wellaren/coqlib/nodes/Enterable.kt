package com.wellaren.coqlib.nodes

/** A screen that reacts to the Enter key (called by AppRootBase on its active screen). */
interface Enterable {
	fun enterAction()
}
