package com.wellaren.coqlib.nodes

/** A node that reacts when a pointer hovers over it (mouse); AppRootBase calls startHovering/stopHovering. */
interface Hoverable {
	fun startHovering()
	fun stopHovering()

	companion object {
		/** True when input comes from a touch screen, where nothing hovers. Read by buttons when built. */
		var inTouchScreen: Boolean = true
	}
}
