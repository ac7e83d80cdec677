/*
 * Exercises the button types directly through grab, drag and letGo, with no activity; setUp only
 * initialises Texture and SoundManager with empty tables. Each action appends to a shared log, and
 * the tests read the order and count of those entries. SecureButton's timing goes through GLTasks,
 * so its test sleeps and then runs the pending tasks. The sliding menu test checks which items
 * keep the shown flag 1 as the view scrolls.
 */
package com.wellaren.coqlib.nodes

import android.view.KeyEvent
import com.wellaren.coqlib.KeyboardInputStruct
import com.wellaren.coqlib.R
import com.wellaren.coqlib.SoundManager
import com.wellaren.coqlib.graph.GLTasks
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.maths.Vector2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ControlsTest {
	private val log = mutableListOf<String>()

	@Before
	fun setUp() {
		val app = RuntimeEnvironment.getApplication()
		Texture.init(app, emptyMap())
		SoundManager.init(app, emptyArray())
	}

	@Test
	fun switchTogglesBeforeItsActionAndOnlyWhenReleasedOnIt() {
		val switch = object : SwitchButton(null, false, 0f, 0f, 1f) {
			override fun action() { log.add("on=$isOn") }
		}
		// When the switch is released on itself, the toggle happens first, so action already sees
		// isOn as true.
		switch.grab(Vector2(0f, 0f))
		switch.letGo(Vector2(0.5f, 0f))
		assertEquals(listOf("on=true"), log)
		switch.grab(Vector2(0f, 0f))
		// A null release point counts as letting go off the button: no toggle and no action.
		switch.letGo(null)
		assertTrue(switch.isOn)
		// Released at (0, 0), it toggles back, and action logs the new off state.
		switch.letGo(Vector2(0f, 0f))
		assertEquals(listOf("on=true", "on=false"), log)
	}

	private inner class Slider(atLetGo: Boolean) : SliderButton(null, 0.5f, atLetGo, 0f, 0f, 1f, 2f) {
		override fun action() { log.add("v=$value") }
	}

	@Test
	fun sliderMapsTheTouchAlongItsSlotToItsValue() {
		val slider = Slider(false)
		// Slot 2 wide centred on the button: x = 0.5 is three quarters along.
		slider.grab(Vector2(0.5f, 0f))
		assertEquals(0.75f, slider.value, 1e-6f)
		// Dragging past the slot's end clamps to 1; x = −1 is the slot's left end, which gives 0.
		slider.drag(Vector2(5f, 0.3f))
		assertEquals(1f, slider.value, 1e-6f)
		slider.drag(Vector2(-1f, 0f))
		// letGo with no point adds no entry, so the log holds exactly one entry per change of
		// value.
		slider.letGo(null)
		assertEquals(listOf("v=0.75", "v=1.0", "v=0.0"), log)
		// Sound sliders act once, when the finger is lifted after a change.
		val sound = Slider(true)
		// With act-at-letGo set, the grab to 0.25 and the drag to 0.5 log nothing until the finger
		// lifts.
		sound.grab(Vector2(-0.5f, 0f))
		sound.drag(Vector2(0f, 0f))
		assertEquals(3, log.size)
		sound.letGo(Vector2(0f, 0f))
		assertEquals("v=0.5", log.last())
		// A grab and release that leave 0.5 unchanged add no entry.
		sound.grab(Vector2(0f, 0f))
		sound.letGo(Vector2(0f, 0f))
		assertEquals(4, log.size)
	}

	@Test
	fun secureButtonFiresOnlyAfterBeingHeldLongEnough() {
		val button = object : SecureButton(null, 0.5f, R.drawable.disks, 2, Texture.getConstantString("hold"),
			Texture.getPng(R.drawable.frame_gray_back), 0f, 0f, 1f, 0f, 0L) {
			override fun action() { log.add("secure") }
		}
		// A tap, then a hold let go too early.
		button.grab(Vector2(0f, 0f))
		button.letGo(Vector2(0f, 0f))
		button.grab(Vector2(0f, 0f))
		// Holding shows a ProgressDisk as the first child, and it stays until the hold ends.
		assertTrue(button.firstChild is ProgressDisk)
		Thread.sleep(100)
		GLTasks.runPending()
		// Letting go after 100 ms removes the disk. The 600 ms that follow show that the pending
		// fire was dropped too.
		button.letGo(Vector2(0f, 0f))
		assertEquals(null, button.firstChild)
		Thread.sleep(600)
		GLTasks.runPending()
		assertTrue(log.isEmpty())
		// Held past holdTime: fires once, and the disk and message go.
		button.grab(Vector2(0f, 0f))
		Thread.sleep(700)
		GLTasks.runPending()
		assertEquals(listOf("secure"), log)
		assertEquals(null, button.firstChild)
		// A release after the button has fired does not fire it again.
		button.letGo(Vector2(0f, 0f))
		Thread.sleep(100)
		GLTasks.runPending()
		assertEquals(listOf("secure"), log)
	}

	private inner class Item(k: Int) : Button(null, 0f, 0f, 1f) {
		private val name = "item$k"
		override fun action() { log.add(name) }
	}

	private fun key(code: Int) = KeyboardInputStruct(0, code, 0, false)

	@Test
	fun slidingMenuShowsOnlyTheItemsInViewAndKeepsThemSelectable() {
		val screen = Node(null, 0f, 0f, 4f, 4f)
		// The view holds 2 items spaced 1.2 apart, so the items in view sit at ±0.6 about the
		// menu's centre.
		val menu = SlidingMenu(screen, 2, 0f, 0f, 4f, 2f, 1.2f, 0L)
		val items = List(4) { Item(it).also { item -> menu.addItem(item) } }
		menu.openIndex = 1
		screen.openAndShowBranch()
		// The view holds items 1 and 2, shown and selectable under branches marked 8.
		assertEquals(listOf(false, true, true, false), items.map { it.containsAFlag(1L) })
		assertTrue(items.all { it.containsAFlag(16L) })
		assertTrue(screen.containsAFlag(8L) && menu.containsAFlag(8L) && items[1].parent!!.containsAFlag(8L))
		// Item 1 is above item 2, the view centred on the menu.
		assertEquals(0.6f, items[1].y.realPos, 1e-5f)
		assertEquals(-0.6f, items[2].y.realPos, 1e-5f)

		menu.scroll(key(KeyEvent.KEYCODE_DPAD_DOWN))
		assertEquals(listOf(false, false, true, true), items.map { it.containsAFlag(1L) })
		menu.scroll(key(KeyEvent.KEYCODE_DPAD_DOWN))   // already at the end
		// Keys other than the scrolling ones leave the view where it is.
		menu.scroll(key(KeyEvent.KEYCODE_A))
		assertEquals(listOf(false, false, true, true), items.map { it.containsAFlag(1L) })
		// Home brings the view back to the first item.
		menu.scroll(key(KeyEvent.KEYCODE_MOVE_HOME))
		assertEquals(listOf(true, true, false, false), items.map { it.containsAFlag(1L) })

		// A swipe up begun on an item scrolls the menu instead of pressing the item.
		items[0].grab(Vector2(0f, 0f))
		// Dragging up by 2.2 moves the view to its end, items 2 and 3, and the letGo that follows
		// presses nothing.
		items[0].drag(Vector2(0f, 2.2f))
		items[0].letGo(Vector2(0f, 0f))
		assertEquals(listOf(false, false, true, true), items.map { it.containsAFlag(1L) })
		// A plain tap still presses it.
		items[2].grab(Vector2(0f, 0f))
		// item2 is in view after the swipe, so a tap on it logs its name.
		items[2].letGo(Vector2(0f, 0f))
		assertEquals(listOf("item2"), log)
	}
}
