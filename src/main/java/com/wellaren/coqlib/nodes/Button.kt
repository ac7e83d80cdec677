package com.wellaren.coqlib.nodes

import com.wellaren.coqlib.maths.Vector2

/**
 * A selectable node (flag 16) that runs action() when pressed: a touch released on it, or a
 * screen's key shortcut calling action() itself. Its width is its height until the caller sets it.
 * Touches come from AppRootBase: grab at touch down, drag while moving, letGo at touch up
 * (positions relative to the button's centre, in its parent's units; null when released outside).
 * A vertical swipe begun on a button inside a SlidingMenu scrolls the menu instead.
 */
abstract class Button(ref: Node?, x: Float, y: Float, height: Float,
					  lambda: Float = 0f, flags: Long = 0L
) : Node(ref, x, y, height, height, lambda, flags) {
	private var menu: SlidingMenu? = null
	private var menuOffset = Vector2(0f, 0f)
	private var menuScale = 1f

	init {
		makeSelectable()
	}

	abstract fun action()

	open fun grab(posInit: Vector2) {
		var n = parent
		while (n != null && n !is SlidingMenu) n = n.parent
		val m = n ?: return
		val (pos, delta) = positionAndDeltaInParent(m)
		menu = m
		menuOffset = pos
		menuScale = if (deltaY > 0f) delta.y / deltaY else 1f
		m.grab(toMenu(posInit))
	}

	open fun drag(pos: Vector2) {
		menu?.drag(toMenu(pos))
	}

	open fun letGo(pos: Vector2?) {
		val m = menu
		menu = null
		if (m != null && m.letGo(pos?.let { toMenu(it) })) return
		if (pos != null) press()
	}

	/** What a press does: the action (a switch toggles first). */
	protected open fun press() = action()

	private fun toMenu(pos: Vector2) = Vector2(menuOffset.x + pos.x * menuScale, menuOffset.y + pos.y * menuScale)
}
