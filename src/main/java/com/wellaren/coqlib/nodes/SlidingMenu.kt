package com.wellaren.coqlib.nodes

import android.view.KeyEvent
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.R
import com.wellaren.coqlib.maths.Vector2
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A scrolling list showing displayedCount items at a time in width × height, with a scroll bar on
 * the right. Items are built detached at height 1 and width itemRelativeWidth, then added with
 * addItem; their centres are `spacing` apart. Items out of view are hidden (flag 2), so only the
 * shown ones are drawn and selectable. Scrolls with the arrow / page keys (scroll) and by swiping
 * (grab, drag, letGo, as a Button); each item moves with its own lambda.
 */
open class SlidingMenu(ref: Node?, private val displayedCount: Int,
					   x: Float, y: Float, width: Float, height: Float,
					   private val spacing: Float, flags: Long
) : Node(ref, x, y, width, height, menuLambda, flags) {
	private val scale = height / (displayedCount * spacing)
	private val barWidth = barRelativeWidth * scale
	/** Width an item built at height 1 may take. */
	val itemRelativeWidth = (width - 2f * barWidth) / scale
	/** Item shown when the menu opens. */
	var openIndex = 0
	private val items = mutableListOf<Node>()
	/** Index of the item at the top of the view (fractional while swiping). */
	private var first = 0f
	private val back = Surface(this, R.drawable.sliding_menu_back, 0f, 0f, height, 0f, 128L)
	private val itemsNode = Node(this, 0f, 0f, itemRelativeWidth, displayedCount * spacing)
	private val barBack = Surface(this, R.drawable.scroll_bar_back, (width - barWidth) / 2f, 0f, height, 0f, 130L)
	private val barFront = Surface(this, R.drawable.scroll_bar_front, (width - barWidth) / 2f, 0f, height, menuLambda, 130L)
	private var grabY = 0f
	private var grabFirst = 0f
	private var swiping = false

	init {
		back.width.set(width)
		itemsNode.scaleX.set(scale)
		itemsNode.scaleY.set(scale)
		barBack.width.set(barWidth)
		barFront.width.set(barWidth * 0.8f)
		makeSelectable()
	}

	private val lastFirst get() = (items.size - displayedCount).coerceAtLeast(0)

	fun addItem(item: Node) {
		item.simpleMoveToParent(itemsNode, false)
		if (item.containsAFlag(24L)) {
			var p = item.parent
			while (p != null) { p.addFlags(8L); p = p.parent }
		}
		items.add(item)
		item.x.set(0f)
		item.y.set(itemY(items.size - 1))
		updateView(true)
	}

	/** Up / down by one item, page up / down by a view, home / end. */
	fun scroll(key: KeyboardInput) {
		val target = when (key._keycode) {
			KeyEvent.KEYCODE_DPAD_UP -> first - 1f
			KeyEvent.KEYCODE_DPAD_DOWN -> first + 1f
			KeyEvent.KEYCODE_PAGE_UP -> first - displayedCount
			KeyEvent.KEYCODE_PAGE_DOWN -> first + displayedCount
			KeyEvent.KEYCODE_MOVE_HOME -> 0f
			KeyEvent.KEYCODE_MOVE_END -> lastFirst.toFloat()
			else -> return
		}
		scrollTo(target.roundToInt(), false)
	}

	/** Shows the item `index` at the top of the view, or as near as the list allows. */
	private fun scrollTo(index: Int, fix: Boolean) {
		first = index.coerceIn(0, lastFirst).toFloat()
		updateView(fix)
	}

	override fun open() {
		scrollTo(openIndex - (displayedCount - 1) / 2, true)
	}

	fun grab(posInit: Vector2) {
		grabY = posInit.y
		grabFirst = first
		swiping = false
	}

	fun drag(pos: Vector2) {
		val dy = pos.y - grabY
		if (!swiping && abs(dy) < swipeThreshold * scale) return
		swiping = true
		first = (grabFirst + dy / (spacing * scale)).coerceIn(-0.5f, lastFirst + 0.5f)
		updateView(true)
	}

	/** Ends a swipe on the nearest item; false if the touch was no swipe. */
	fun letGo(pos: Vector2?): Boolean {
		if (!swiping) return false
		swiping = false
		scrollTo(first.roundToInt(), false)
		return true
	}

	private fun itemY(index: Int) = (first + (displayedCount - 1) / 2f - index) * spacing

	/** Places the items for `first`, shows those in view (hides the others) and sets the scroll bar. */
	private fun updateView(fix: Boolean) {
		items.forEachIndexed { k, item ->
			item.y.set(itemY(k), fix)
			val inView = k > first - 1f && k < first + displayedCount
			if (inView && item.containsAFlag(2L)) item.unhideAndTryToOpen()
			else if (!inView && !item.containsAFlag(2L)) item.hideAndTryToClose()
		}
		val h = height.realPos
		val frontH = h * displayedCount / items.size.coerceAtLeast(displayedCount)
		barFront.height.set(frontH, fix)
		val ratio = if (lastFirst > 0) first.coerceIn(0f, lastFirst.toFloat()) / lastFirst else 0f
		barFront.y.set((h - frontH) * (0.5f - ratio), fix)
		if (items.size > displayedCount) {
			if (barBack.containsAFlag(2L)) { barBack.unhideAndTryToOpen(); barFront.unhideAndTryToOpen() }
		} else if (!barBack.containsAFlag(2L)) { barBack.hideAndTryToClose(); barFront.hideAndTryToClose() }
	}

	private companion object {
		const val menuLambda = 10f
		const val barRelativeWidth = 0.35f   // scroll bar width, in item heights
		const val swipeThreshold = 0.3f      // move (in item heights) that makes a touch a swipe
	}
}
