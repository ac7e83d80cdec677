package com.wellaren.animaltyping

import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.wellaren.animaltyping.lesson.LessonSet
import com.wellaren.animaltyping.nodes.Background
import com.wellaren.animaltyping.user.Users
import com.wellaren.coqlib.graph.Renderer
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.RootNode
import com.wellaren.coqlib.nodes.StringSurface
import com.wellaren.coqlib.nodes.Surface
import com.wellaren.coqlib.nodes.SwitchButton
import com.wellaren.coqlib.nodes.TiledSurface
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import kotlin.math.roundToInt

/**
 * Does the device's part for the app under Robolectric: builds MainActivity, gives its renderer a
 * landscape tablet surface and draws frames in real time, so that the app's own timers, screens and
 * lessons run. Input goes in as Android key and touch events, as on a device.
 */
class AppDriver(val widthPx: Int = 1280, val heightPx: Int = 800) {
	init {
		// Robolectric keeps static state from test to test; a new process starts with no names loaded
		// and the lite locks in place.
		Users.userNamesTex.fill(null)
		LessonSet.kidLessonUnlocked = !BuildConfig.isLiteVersion
		LessonSet.standardLessonUnlocked = !BuildConfig.isLiteVersion
	}

	val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
	val activity: MainActivity = controller.get()
	val root get() = activity.root as AppRoot
	/** Surfaces drawn in the last frame, with their centre in pixels. */
	var drawn = listOf<Pair<Surface, Pair<Float, Float>>>(); private set
	private val drawing = mutableListOf<Surface>()
	private val renderer = Renderer(activity) { node -> node.setNodeForDrawingAT()?.also { drawing.add(it) } }

	init {
		renderer.onSurfaceCreated(null, null)
		renderer.onSurfaceChanged(null, widthPx, heightPx)
		wait(1f)
	}

	/** Draws frames for `seconds` of real time (about 60 a second). */
	fun wait(seconds: Float) {
		val end = System.currentTimeMillis() + (seconds * 1000).toLong()
		do {
			shadowOf(Looper.getMainLooper()).idle()
			drawing.clear()
			renderer.onDrawFrame(null)
			drawn = drawing.map { it to center(it) }
			Thread.sleep(16)
		} while (System.currentTimeMillis() < end)
	}

	/** Centre of a drawn surface on the screen, in pixels, from its model matrix. */
	private fun center(s: Surface): Pair<Float, Float> {
		val m = s.piu.model
		val w = if (m[15] == 0f) 1f else m[15]
		return (m[12] / w + 1f) / 2f * widthPx to (1f - m[13] / w) / 2f * heightPx
	}

	val screenName: String get() = root.activeScreen?.javaClass?.simpleName ?: "none"

	/** The strings that the shown surfaces of the screen display, in reading order. */
	val strings: List<String> get() = inReadingOrder().map { it.first }.filterIsInstance<StringSurface>().map { it.tex.name }

	/**
	 * The strings, icons ([drawable:tile]) and switches ([switch:on] or [switch:off]) shown, in reading
	 * order; withCentres adds each one's centre in pixels (@x,y) and, on lines of their own, the text of
	 * the shown text views (help pages).
	 */
	fun describe(withCentres: Boolean = false): String = inReadingOrder().mapNotNull { (s, centre) ->
		label(s)?.let { if (s is StringSurface) "\"$it\"" else it }
			?.plus(if (withCentres) "@${centre.first.roundToInt()},${centre.second.roundToInt()}" else "")
	}.joinToString(" ") + (if (withCentres) shownTexts().joinToString("") { "\n$it" } else "")

	/** What a surface shows: its text, [drawable:tile] for an icon, or [switch:on|off] for a switch's back. */
	private fun label(s: Surface): String? = when {
		s is StringSurface -> s.tex.name
		s.parent is SwitchButton -> if (pngName(s.tex) == "switch_back") "[switch:${if ((s.parent as SwitchButton).isOn) "on" else "off"}]" else null
		s is TiledSurface -> pngName(s.tex)?.let { "[$it:${s.piu.i.toInt()}]" }
		else -> null
	}

	/** The texts of the text views laid over the GL view (TextViewWrapper). */
	private fun shownTexts(): List<String> = activity.findViewById<ViewGroup>(android.R.id.content)!!.children
		.mapNotNull { it.findViewById<TextView>(android.R.id.text1)?.text?.toString() }.toList()

	/** Drawn surfaces of the active screen and of the front layer (pop messages), landscape left out. */
	private fun inReadingOrder() = drawn.filter { (s, _) ->
		val ancestors = generateSequence(s.parent) { it.parent }
		s.piu.show > 0.5f && ancestors.none { it is Background } &&
			ancestors.any { it === root.activeScreen || it === root.frontScreen }
	}
		.sortedWith(compareBy({ (it.second.second / (heightPx / 40f)).toInt() }, { it.second.first }))

	private fun pngName(tex: Texture): String? {
		val field = Texture::class.java.getDeclaredField("pngResId").apply { isAccessible = true }
		val id = field.get(tex) as Int? ?: return null
		return activity.resources.getResourceEntryName(id)
	}

	fun key(keyCode: Int, scancode: Int, meta: Int = 0, pause: Float = 0.3f) {
		for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
			val now = SystemClock.uptimeMillis()
			activity.dispatchKeyEvent(KeyEvent(now, now, action, keyCode, 0, meta, 0, scancode))
			wait(0.02f)
		}
		wait(pause)
	}

	/** A named key (Enter, Escape, Backspace, Tab, Space, Up, Down, Left, Right or a character of the layout), with modifiers. */
	fun press(name: String, ctrl: Boolean = false, shift: Boolean = false) {
		var meta = (if (ctrl) KeyEvent.META_CTRL_ON else 0) or (if (shift) KeyEvent.META_SHIFT_ON else 0)
		val (code, scan) = namedKeys[name.lowercase()] ?: run {
			val (scancode, mod) = scancodeOf(name.single())
			meta = meta or mod
			0 to scancode
		}
		key(code, scan, meta)
	}

	/** Types each character with the key (and Shift or Alt) that gives it in the current layout. */
	fun type(text: String, pause: Float = 0.05f) {
		for (c in text) {
			val (scancode, mod) = scancodeOf(c)
			key(0, scancode, mod, pause)
		}
	}

	private fun scancodeOf(c: Char): Pair<Int, Int> {
		for (ks in root.keyboardStruct.keyStringsOfMKC.values) {
			when (c) {
				ks.bare -> return ks.scancode to 0
				ks.shifted -> return ks.scancode to KeyEvent.META_SHIFT_ON
				ks.alted -> return ks.scancode to KeyEvent.META_ALT_ON
				ks.shiftAlted -> return ks.scancode to (KeyEvent.META_SHIFT_ON or KeyEvent.META_ALT_ON)
			}
		}
		error("No key gives '$c' in ${root.keyboardStruct.layout}")
	}

	private fun touch(action: Int, x: Float, y: Float) {
		val now = SystemClock.uptimeMillis()
		activity.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
	}

	/** Touches the point (x, y) for `seconds`. */
	fun tap(x: Float, y: Float, seconds: Float = 0.05f) {
		touch(MotionEvent.ACTION_DOWN, x, y)
		wait(seconds)
		touch(MotionEvent.ACTION_UP, x, y)
		wait(0.5f)
	}

	/** Touches the shown surface displaying `text` (a string, an icon as [drawable:tile] or a switch as [switch:on|off]), held for `seconds`. */
	fun tap(text: String, seconds: Float = 0.05f) {
		val shown = inReadingOrder().map { it.first }
		val node = shown.lastOrNull { label(it) == text } ?: shown.lastOrNull { label(it)?.contains(text) == true }
			?: error("Nothing shows \"$text\" on $screenName: ${describe()}")
		tap(node, seconds)
	}

	fun tap(node: Node, seconds: Float = 0.05f) {
		var x = node.x.realPos
		var y = node.y.realPos
		var p = node.parent
		while (p != null && p !== root) {
			x = p.x.realPos + p.scaleX.realPos * x
			y = p.y.realPos + p.scaleY.realPos * y
			p = p.parent
		}
		tap((x / root.frameWidth + 0.5f) * widthPx, (0.5f - y / RootNode.frameHeight) * heightPx, seconds)
	}

	/** Runs one step of the runner's language; see the README. */
	fun step(line: String) {
		val words = line.trim().split(" ", limit = 2)
		val arg = words.getOrElse(1) { "" }
		when (words[0].lowercase()) {
			"type" -> type(arg)
			"key" -> arg.split("+").let { parts ->
				press(parts.last(), ctrl = "Ctrl" in parts.dropLast(1), shift = "Shift" in parts.dropLast(1))
			}
			"tap" -> tap(arg)
			"tapxy" -> arg.split(" ").let { tap(it[0].toFloat(), it[1].toFloat()) }
			"hold" -> arg.substringBeforeLast(" ").let { tap(it, arg.substringAfterLast(" ").toFloat()) }
			"wait" -> wait(arg.toFloat())
			else -> error("Unknown step: $line")
		}
	}

	companion object {
		private val namedKeys = mapOf(
			"enter" to (KeyEvent.KEYCODE_ENTER to 28), "escape" to (KeyEvent.KEYCODE_ESCAPE to 1),
			"backspace" to (KeyEvent.KEYCODE_DEL to 14), "tab" to (KeyEvent.KEYCODE_TAB to 15),
			"space" to (KeyEvent.KEYCODE_SPACE to 57), "up" to (KeyEvent.KEYCODE_DPAD_UP to 103),
			"down" to (KeyEvent.KEYCODE_DPAD_DOWN to 108), "left" to (KeyEvent.KEYCODE_DPAD_LEFT to 105),
			"right" to (KeyEvent.KEYCODE_DPAD_RIGHT to 106)
		)
	}
}

/** The nodes under `n`, each followed by its own branch, in the order they were built. */
fun branch(n: Node): Sequence<Node> =
	generateSequence(n.firstChild) { it.littleBro }.flatMap { sequenceOf(it) + branch(it) }
