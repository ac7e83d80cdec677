package com.wellaren.coqlib.nodes

import android.view.KeyEvent
import com.wellaren.coqlib.CoqActivity
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.graph.scheduleGL
import com.wellaren.coqlib.maths.SmoothPos
import com.wellaren.coqlib.maths.Vector2
import java.util.Timer
import kotlin.math.abs

/**
 * The top of the tree: the screens (the active one opened, the others closing), then the front
 * layer for messages and popovers. It routes touches to the selectable node under them, and keys
 * to the active screen (Escape to Escapable, Enter to Enterable, the others to KeyResponder).
 * The subclass gives its opening screen, opened by the activity once the subclass is built.
 * Touches go to Buttons and SlidingMenus as grab, drag and letGo (in the node's frame).
 */
abstract class AppRootBase(val ctx: CoqActivity) : RootNode(null, null) {
	/** Background (clear) colour. */
	val smR = SmoothPos(0f, colorLambda)
	val smG = SmoothPos(0f, colorLambda)
	val smB = SmoothPos(0f, colorLambda)
	var activeScreen: Screen? = null
		private set
	/** Width / height of the frame in pixels. */
	var frameRatio: Float = ctx.resources.displayMetrics.let { it.widthPixels.toFloat() / it.heightPixels }
		private set
	private var frameWidthPx = ctx.resources.displayMetrics.widthPixels
	private var frameHeightPx = ctx.resources.displayMetrics.heightPixels
	/** Layer above the screens (pop messages, popovers). */
	val frontScreen: Node
	private var grabbed: Node? = null
	private var hovered: Hoverable? = null

	init {
		if (!frameRatio.isFinite() || frameRatio <= 0f) frameRatio = 1f
		addFlags(1L)
		width.set(frameWidth)
		height.set(frameHeight)
		frontScreen = Node(this, 0f, 0f, frameWidth, frameHeight, 0f, 1L or 8L)
		current = this
	}

	override fun reshape() {
		super.reshape()
		frontScreen.width.set(frameWidth)
		frontScreen.height.set(frameHeight)
	}

	abstract fun getOpeningScreen(): Class<out Screen>
	open fun willSleep() {}
	open fun didResume(sleepingTimeSec: Float) {}
	open fun willDrawFrame() {}

	/** Opens the subclass's opening screen (called by the activity after getAppRoot()). */
	internal fun openOpeningScreen() {
		if (activeScreen == null) changeActiveScreenToNewOfClass(getOpeningScreen())
	}

	/** Closes the active screen and opens `screen` (again, if it is the active one). */
	fun changeActiveScreen(screen: Screen) {
		grabbed = null
		hovered?.stopHovering()
		hovered = null
		activeScreen?.let { old ->
			old.closeBranch()
			if (old !== screen && !old.containsAFlag(4L)) closingTimer.scheduleGL(closingTimeSec) {
				if (old !== activeScreen) old.disconnect()
			}
		}
		if (screen.parent !== this) screen.simpleMoveToBro(frontScreen, true)
		activeScreen = screen
		screen.openAndShowBranch()
	}

	/** Builds a screen of class `cls` from its one-parameter (root) constructor and makes it active. */
	fun changeActiveScreenToNewOfClass(cls: Class<out Screen>) {
		val constructor = cls.constructors.first {
			it.parameterTypes.size == 1 && it.parameterTypes[0].isAssignableFrom(javaClass)
		}
		changeActiveScreen(constructor.newInstance(this) as Screen)
	}

	internal fun setFrameSize(widthPx: Int, heightPx: Int) {
		frameWidthPx = widthPx
		frameHeightPx = heightPx
		frameRatio = widthPx.toFloat() / heightPx
	}

	/** Point of the frame (in root units) under the pixel (xPx, yPx). */
	private fun pointAt(xPx: Float, yPx: Float) =
		Vector2((xPx / frameWidthPx - 0.5f) * frameWidth, (0.5f - yPx / frameHeightPx) * frameHeight)

	/** The point `p` of the root's frame, in the frame of `node`, relative to its centre (in its parent's units). */
	private fun Node.localPoint(p: Vector2): Vector2 {
		val ancestors = generateSequence(parent) { it.parent }.takeWhile { it !== this@AppRootBase }.toList()
		var px = p.x
		var py = p.y
		for (a in ancestors.asReversed()) {
			px = (px - a.x.realPos) / a.scaleX.realPos
			py = (py - a.y.realPos) / a.scaleY.realPos
		}
		return Vector2(px - x.realPos, py - y.realPos)
	}

	private fun Node.contains(local: Vector2) = abs(local.x) <= deltaX && abs(local.y) <= deltaY

	/** The last drawn (top) shown selectable node (1|16) under p, searched through the shown branches marked 8. */
	internal fun selectableAt(p: Vector2): Node? {
		var found: Node? = null
		fun visit(n: Node) {
			if (!n.containsAFlag(1L)) return
			if (n.containsAFlag(16L) && n.contains(n.localPoint(p))) found = n
			if (!n.containsAFlag(8L)) return
			var child = n.firstChild
			while (child != null) {
				visit(child)
				child = child.littleBro
			}
		}
		visit(this)
		return found
	}

	fun touchDown(xPx: Float, yPx: Float) {
		val p = pointAt(xPx, yPx)
		val node = selectableAt(p) ?: return
		grabbed = node
		val local = node.localPoint(p)
		when (node) {
			is Button -> node.grab(local)
			is SlidingMenu -> node.grab(local)
		}
	}

	fun touchMove(xPx: Float, yPx: Float) {
		val node = grabbed ?: return
		val local = node.localPoint(pointAt(xPx, yPx))
		when (node) {
			is Button -> node.drag(local)
			is SlidingMenu -> node.drag(local)
		}
	}

	/** Ends the touch: the grabbed node's action runs if the touch ends on it. */
	fun touchUp(xPx: Float, yPx: Float) {
		val node = grabbed ?: return
		grabbed = null
		val local = node.localPoint(pointAt(xPx, yPx))
		val inside = node.contains(local)
		when (node) {
			is Button -> node.letGo(if (inside) local else null)
			is SlidingMenu -> node.letGo(if (inside) local else null)
			is Enterable -> if (inside) node.enterAction()
		}
	}

	/** A mouse pointer moved (or left, with null): the hovered node follows. */
	fun hover(xPx: Float?, yPx: Float?) {
		val now = if (xPx == null || yPx == null) null else selectableAt(pointAt(xPx, yPx)) as? Hoverable
		if (now === hovered) return
		hovered?.stopHovering()
		hovered = now
		now?.startHovering()
	}

	/** Routes a key press; false if nothing took it (e.g. Back without an Escapable screen). */
	fun keyDown(key: KeyboardInput): Boolean {
		val screen = activeScreen ?: return false
		when {
			isEscape(key) && screen is Escapable -> screen.escapeAction()
			isEnter(key) && screen is Enterable -> screen.enterAction()
			screen is KeyResponder && key._keycode != KeyEvent.KEYCODE_BACK -> screen.keyDown(key)
			else -> return false
		}
		return true
	}

	fun keyUp(key: KeyboardInput) {
		(activeScreen as? KeyResponder)?.keyUp(key)
	}

	fun modifiersChangedTo(newModifiers: Int) {
		(activeScreen as? KeyResponder)?.modifiersChangedTo(newModifiers)
	}

	private fun isEscape(key: KeyboardInput) =
		key._keycode == KeyEvent.KEYCODE_ESCAPE || key._keycode == KeyEvent.KEYCODE_BACK || key.scancode == 1
	private fun isEnter(key: KeyboardInput) =
		key._keycode == KeyEvent.KEYCODE_ENTER || key._keycode == KeyEvent.KEYCODE_NUMPAD_ENTER || key.scancode == 28

	companion object {
		/** The last root built (the running app's), for nodes that attach themselves to its front layer. */
		var current: AppRootBase? = null
			private set
		private const val colorLambda = 3f
		private const val closingTimeSec = 1f
		/** Disconnects the closed screens once faded out. */
		private val closingTimer by lazy { Timer(true) }
	}
}

/** The frame (drawing surface) has a new size in pixels: the tree is reshaped, parents first. */
fun AppRootBase.setFrame(width: Int, height: Int) {
	if (width <= 0 || height <= 0) return
	setFrameSize(width, height)
	forEachNodeInBranch {
		it.reshape()
		it.placeWithEdgeFlags(true)
	}
}
