package com.wellaren.coqlib.nodes

import com.wellaren.coqlib.R
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.maths.Vector2

/**
 * A knob on a slot slotWidth long: value (0 at the left end, 1 at the right) follows the finger.
 * action() runs on each change, or, with actionAtLetGo (the sound sliders, whose action plays a
 * sample), once when the finger is lifted after a change.
 */
abstract class SliderButton(ref: Node?, value: Float, private val actionAtLetGo: Boolean,
						x: Float, y: Float, height: Float, private val slotWidth: Float
) : Button(ref, x, y, height) {
	var value = value.coerceIn(0f, 1f)
		private set
	private val knob: TiledSurface
	private var changed = false

	init {
		width.set(slotWidth + height)
		Surface(this, R.drawable.bar_gray, 0f, 0f, 0.3f * height, 0f, 128L).width.set(slotWidth)
		knob = TiledSurface(this, R.drawable.disks, knobX(), 0f, height, 0f, DiskColor.Yellow.ordinal)
	}

	private fun knobX() = (value - 0.5f) * slotWidth

	override fun grab(posInit: Vector2) {
		changed = false
		slideTo(posInit)
	}

	override fun drag(pos: Vector2) = slideTo(pos)

	override fun letGo(pos: Vector2?) {
		if (actionAtLetGo && changed) action()
		changed = false
	}

	private fun slideTo(pos: Vector2) {
		val v = (pos.x / scaleX.realPos / slotWidth + 0.5f).coerceIn(0f, 1f)
		if (v == value) return
		value = v
		knob.x.set(knobX())
		changed = true
		if (!actionAtLetGo) action()
	}
}
