package com.wellaren.coqlib.nodes

import com.wellaren.coqlib.R
import com.wellaren.coqlib.graph.Color

/**
 * An on/off switch, twice as wide as high: a press toggles isOn, moves the knob (right and green
 * when on, left and dimmed when off), then runs action(), which reads the new isOn.
 */
abstract class SwitchButton(ref: Node?, isOn: Boolean, x: Float, y: Float, height: Float) : Button(ref, x, y, height) {
	var isOn = isOn
		private set
	private val knob: Surface

	init {
		width.set(2f * height)
		Surface(this, R.drawable.switch_back, 0f, 0f, height, 0f, 128L).width.set(2f * height)
		knob = Surface(this, R.drawable.switch_front, 0f, 0f, 0.8f * height, knobLambda, 128L)
		knob.width.set(0.8f * height)
		updateKnob(true)
	}

	override fun press() {
		isOn = !isOn
		updateKnob(false)
		action()
	}

	private fun updateKnob(fix: Boolean) {
		knob.x.set((if (isOn) 0.5f else -0.5f) * height.realPos, fix)
		knob.piu.setColor(if (isOn) Color.White.color else Color.Gray.color)
	}

	private companion object {
		const val knobLambda = 15f
	}
}

/**
 * A switch that stays off: a press only pops the message strResId (e.g. why the option is locked).
 */
class DummySwitchButton(ref: Node?, private val strResId: Int, x: Float, y: Float, height: Float)
	: SwitchButton(ref, false, x, y, height) {
	override fun press() = action()

	override fun action() {
		PopMessage(strResId)
	}
}
