/*
 * Runs a real CoqActivity under Robolectric, with a test root whose opening screen logs its
 * lifecycle and the keys it gets. Touches go in through the GL view and key events through the
 * activity. Each helper runs the pending GL tasks right after dispatching, so the handlers'
 * effects are in place before the asserts. Screen changes are checked through the shown flag 1 and
 * through the sibling order under the root.
 */
package com.wellaren.coqlib.nodes

import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import com.wellaren.coqlib.CoqActivity
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.R
import com.wellaren.coqlib.graph.GLTasks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppRootInputTest {
	class TestActivity : CoqActivity(R.style.Theme_Cocoblio, null, null, { null }) {
		override fun getAppRoot(): AppRootBase = TestRoot(this)
	}

	class TestRoot(activity: CoqActivity) : AppRootBase(activity) {
		/**
		 * The root builds the opening screen from this class, which is why FirstScreen takes only
		 * the root.
		 */
		override fun getOpeningScreen() = FirstScreen::class.java
	}

	class TestButton(ref: Node?, x: Float, y: Float, height: Float) : Button(ref, x, y, height) {
		var pressed = 0
		override fun action() { pressed++ }
	}

	/** A screen placing its children itself (4096): frame units, 2 high. */
	class FirstScreen(root: TestRoot) : Screen(root), Escapable, Enterable, KeyResponder {
		val log = mutableListOf<String>()
		/**
		 * Both buttons sit at (1, 0.5). over is created after under, and the touch test shows that
		 * the later one gets the press.
		 */
		val under = TestButton(this, 1f, 0.5f, 0.4f)
		val over = TestButton(this, 1f, 0.5f, 0.4f)
		/**
		 * Flag 2 hides this bloc, so its button is never shown and a touch on it does nothing.
		 */
		val hiddenBloc = Node(this, -1f, 0f, 1f, 1f, flags = 2L)
		val hiddenButton = TestButton(hiddenBloc, 0f, 0f, 0.4f)
		init { addFlags(4096L) }
		override fun open() { super.open(); log.add("open") }
		override fun close() { log.add("close") }
		override fun escapeAction() { log.add("escape") }
		override fun enterAction() { log.add("enter") }
		override fun keyDown(key: KeyboardInput) { log.add("key ${key.scancode}") }
		override fun keyUp(key: KeyboardInput) {}
		override fun modifiersChangedTo(newModifiers: Int) { log.add("mod $newModifiers") }
	}

	class SecondScreen(root: TestRoot) : Screen(root)

	private lateinit var activity: TestActivity
	private lateinit var root: AppRootBase
	private lateinit var first: FirstScreen

	@Before
	fun setUp() {
		activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
		root = activity.root
		root.setFrame(800, 400)   // frame 4 × 2: (x, y) is at pixel ((x / 4 + 0.5) · 800, (0.5 − y / 2) · 400)
		first = root.activeScreen as FirstScreen
	}

	private fun touch(action: Int, xPx: Float, yPx: Float) {
		val time = SystemClock.uptimeMillis()
		activity.glView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, xPx, yPx, 0))
		GLTasks.runPending()
	}

	private fun key(keyCode: Int, scanCode: Int, meta: Int = 0) {
		activity.onKeyDown(keyCode, KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta, 0, scanCode))
		GLTasks.runPending()
	}

	@Test
	fun openingScreen_isOpenedOnceAndShown() {
		assertEquals(listOf("open"), first.log)
		assertTrue(first.containsAFlag(1L) && first.over.containsAFlag(1L))
		assertFalse(first.hiddenButton.containsAFlag(1L))
	}

	@Test
	fun touch_runsTheTopSelectableUnderIt_only() {
		// (600, 100) maps to frame (1, 0.5), the centre of both buttons. The release two pixels
		// away is still on over.
		touch(MotionEvent.ACTION_DOWN, 600f, 100f)
		touch(MotionEvent.ACTION_UP, 602f, 101f)
		assertEquals(1, first.over.pressed)
		assertEquals(0, first.under.pressed)
		touch(MotionEvent.ACTION_DOWN, 600f, 100f)
		touch(MotionEvent.ACTION_UP, 100f, 300f)   // released elsewhere: no action
		touch(MotionEvent.ACTION_DOWN, 200f, 200f)   // hidden button there
		touch(MotionEvent.ACTION_UP, 200f, 200f)
		assertEquals(1, first.over.pressed)
		assertEquals(0, first.hiddenButton.pressed)
	}

	@Test
	fun keys_reachEscapeEnterAndKeyResponder() {
		key(KeyEvent.KEYCODE_ESCAPE, 1)
		key(KeyEvent.KEYCODE_ENTER, 28)
		key(KeyEvent.KEYCODE_A, 30, KeyEvent.META_SHIFT_ON)
		// With shift held on the A key, the modifier change is reported before the key itself.
		assertEquals(listOf("open", "escape", "enter", "mod ${KeyEvent.META_SHIFT_ON}", "key 30"), first.log)
	}

	@Test
	fun changingScreen_closesTheOldOne_andReopensTheActiveOne() {
		// Making the already active screen active again still closes it before reopening it.
		root.changeActiveScreen(first)
		assertEquals(listOf("open", "close", "open"), first.log)
		root.changeActiveScreenToNewOfClass(SecondScreen::class.java)
		val second = root.activeScreen
		assertTrue(second is SecondScreen && second.containsAFlag(1L))
		assertFalse(first.containsAFlag(1L) || first.over.containsAFlag(1L))
		assertEquals("close", first.log.last())
		// The new screen is placed just before the front screen among the root's children.
		assertSame(root.frontScreen, second!!.littleBro)
	}
}
