package com.wellaren.coqlib

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import com.wellaren.coqlib.graph.GLTasks
import com.wellaren.coqlib.graph.Renderer
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.AppRootBase
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.Hoverable
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Surface

/**
 * The activity running an app of coqlib: a GLSurfaceView drawn by the Renderer, which calls
 * setNodeForDrawing on every node of the root's tree. Touches, mouse hovers and keys go to the
 * root on the drawing thread (GLTasks); pauses stop the app's and rendering clocks.
 * The two middle constructor arguments are unused (always null).
 */
abstract class CoqActivity(
	private val themeId: Int,
	@Suppress("UNUSED_PARAMETER") unused1: Int?,
	@Suppress("UNUSED_PARAMETER") unused2: Int?,
	private val setNodeForDrawing: (Node) -> Surface?
) : Activity() {
	lateinit var root: AppRootBase
	lateinit var glView: GLSurfaceView
	/** Tile grids of the app's drawables. */
	open val extraTextureTilings: Map<Int, Texture.Tiling> = emptyMap()
	/** The app's sounds, each with its volume id. */
	open val extraSoundIdsWithVolumeIds: Array<Pair<Int, Int>> = arrayOf()
	private var modifiers = 0
	private var wasPaused = false

	/** Builds the app's root (called once, in onCreate). */
	abstract fun getAppRoot(): AppRootBase

	@SuppressLint("ClickableViewAccessibility")
	override fun onCreate(savedInstanceState: Bundle?) {
		setTheme(themeId)
		super.onCreate(savedInstanceState)
		Texture.init(this, extraTextureTilings)
		SoundManager.init(this, extraSoundIdsWithVolumeIds)
		Hoverable.inTouchScreen = resources.configuration.touchscreen != Configuration.TOUCHSCREEN_NOTOUCH
		glView = layoutInflater.inflate(R.layout.activity_main, null) as GLSurfaceView
		glView.setEGLContextClientVersion(2)
		glView.setRenderer(Renderer(this, setNodeForDrawing))
		setContentView(glView)
		root = getAppRoot()
		root.openOpeningScreen()
		glView.setOnTouchListener { _, event -> onTouch(event) }
		glView.setOnHoverListener { _, event ->
			val x = event.x
			val y = event.y
			val leaving = event.actionMasked == MotionEvent.ACTION_HOVER_EXIT
			GLTasks.post { if (leaving) root.hover(null, null) else root.hover(x, y) }
			true
		}
	}

	private fun onTouch(event: MotionEvent): Boolean {
		wake()
		val x = event.x
		val y = event.y
		when (event.actionMasked) {
			MotionEvent.ACTION_DOWN -> GLTasks.post { root.touchDown(x, y) }
			MotionEvent.ACTION_MOVE -> GLTasks.post { root.touchMove(x, y) }
			MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> GLTasks.post { root.touchUp(x, y) }
			else -> return false
		}
		return true
	}

	/** Rendering goes on (and the idle countdown restarts) after any input. */
	private fun wake() {
		RenderingChrono.touchTime = RenderingChrono.elapsedMS
		glView.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
	}

	private fun keyInput(event: KeyEvent): KeyboardInput {
		wake()
		val meta = event.metaState
		if (meta != modifiers) {
			modifiers = meta
			GLTasks.post { root.modifiersChangedTo(meta) }
		}
		return KeyboardInputStruct(event.scanCode, event.keyCode, meta, false)
	}

	/** Back goes to the screen only if it is Escapable; otherwise Android handles it. */
	private fun isForRoot(keyCode: Int) = keyCode != KeyEvent.KEYCODE_BACK || root.activeScreen is Escapable

	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		if (!isForRoot(keyCode)) return super.onKeyDown(keyCode, event)
		val key = keyInput(event)
		GLTasks.post { root.keyDown(key) }
		return true
	}

	override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
		if (!isForRoot(keyCode)) return super.onKeyUp(keyCode, event)
		val key = keyInput(event)
		GLTasks.post { root.keyUp(key) }
		return true
	}

	override fun onPause() {
		super.onPause()
		glView.onPause()
		AppChrono.isPaused = true
		RenderingChrono.isPaused = true
		wasPaused = true
	}

	override fun onResume() {
		super.onResume()
		glView.onResume()
		AppChrono.isPaused = false
		RenderingChrono.isPaused = false
		wake()
		if (wasPaused) {
			wasPaused = false
			val sleptSec = AppChrono.lastSleepTimeSec
			GLTasks.post { root.didResume(sleptSec) }
		}
	}

	/** A phone-sized screen (smallest side under 600 dp). */
	fun isSmallScreen(): Boolean = resources.configuration.smallestScreenWidthDp < 600

	fun isChromeBook(): Boolean = packageManager.hasSystemFeature("org.chromium.arc") ||
		packageManager.hasSystemFeature("org.chromium.arc.device_management")

	/** A hardware keyboard is attached and not hidden. */
	fun isKeyboardConnected(): Boolean = resources.configuration.let {
		it.keyboard == Configuration.KEYBOARD_QWERTY && it.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO
	}

	/** Running in Windows' subsystem for Android. */
	fun isWindows(): Boolean = Build.MODEL.contains("Subsystem for Android")
}
