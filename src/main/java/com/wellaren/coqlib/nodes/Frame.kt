package com.wellaren.coqlib.nodes

import com.wellaren.coqlib.graph.Texture

/** How a frame's border of size delta lies on its content: all outside it, or centred on its edge. */
enum class Framing { outside, center }

/**
 * A frame around a content of given size, usually the frame's little brother (a string, a text node
 * or an aligned node): `updateWithLittleBro` fits and places it there. With flag 2048 the frame is
 * the background of its parent: its content is the parent's size, refitted at each opening.
 */
open class Frame internal constructor(ref: Node?, private val framing: Framing, private val delta: Float,
									  frameTex: Texture, lambda: Float = 0f, flags: Long = 0L
) : Surface(ref, frameTex, 0f, 0f, delta, lambda, flags, null, true, false) {

	constructor(ref: Node?, framing: Framing, delta: Float, pngResId: Int, lambda: Float = 0f, flags: Long = 0L)
		: this(ref, framing, delta, Texture.getPng(pngResId), lambda, flags)

	/** Whether the frame takes its content's height (a Bar keeps a fixed height). */
	protected open val fitsHeight = true

	init {
		if (!fitParentIfBackground()) update(0f, 0f, true)
	}

	override fun open() {
		fitParentIfBackground()
	}

	private fun fitParentIfBackground(): Boolean {
		val p = parent
		if (!containsAFlag(2048L) || p == null) return false
		update(p.width.realPos, p.height.realPos, true)
		return true
	}

	/** Sizes the frame for a content of width × height. */
	fun update(width: Float, height: Float, fix: Boolean) {
		val border = if (framing == Framing.outside) 2f * delta else delta
		this.width.set(width + border, fix)
		this.height.set((if (fitsHeight) height else 0f) + border, fix)
	}

	/** Places and sizes the frame around its little brother. */
	fun updateWithLittleBro(fix: Boolean) {
		val bro = littleBro ?: return
		x.set(bro.x.realPos, fix)
		y.set(bro.y.realPos, fix)
		update(2f * bro.deltaX, 2f * bro.deltaY, fix)
	}

	/**
	 * Adds a string (at most maxWidth wide) as little brother, fits the frame around it and gives
	 * the parent (a button or a title) the frame's width.
	 */
	fun addLittleBroString(strTex: Texture, maxWidth: Float, height: Float): StringSurface {
		val string = StringSurface(null, strTex, x.realPos, y.realPos, height, ceiledWidth = maxWidth)
		string.simpleMoveToBro(this, false)
		updateWithLittleBro(true)
		parent?.width?.set(width.realPos)
		return string
	}
}

/** A horizontal frame of fixed height (a progress track, a bubble's back) around a content width. */
class Bar(ref: Node?, framing: Framing, delta: Float, width: Float, pngResId: Int, lambda: Float = 0f)
	: Frame(ref, framing, delta, pngResId, lambda) {
	override val fitsHeight get() = false

	init {
		update(width, 0f, true)
	}
}

/** A string in a frame. With setWidth the node takes the framed width, else it keeps maxWidth. */
class FramedString internal constructor(ref: Node?, frameTex: Texture, strTex: Texture, x: Float, y: Float,
										maxWidth: Float, height: Float, flags: Long, tucks: Float, setWidth: Boolean
) : Node(ref, x, y, maxWidth, height, 0f, flags) {
	val frame: Frame
	val string: StringSurface

	constructor(ref: Node?, frameResId: Int, strTex: Texture, x: Float, y: Float, maxWidth: Float, height: Float,
				flags: Long = 0L, tucks: Float = frameDeltaRatio, setWidth: Boolean = false)
		: this(ref, Texture.getPng(frameResId), strTex, x, y, maxWidth, height, flags, tucks, setWidth)

	constructor(ref: Node?, frameTex: Texture, strTex: Texture, x: Float, y: Float, maxWidth: Float, height: Float)
		: this(ref, frameTex, strTex, x, y, maxWidth, height, 0L, frameDeltaRatio, false)

	init {
		val delta = tucks * height
		frame = Frame(this, Framing.outside, delta, frameTex)
		string = StringSurface(this, strTex, 0f, 0f, height - 2f * delta, ceiledWidth = maxWidth - 2f * delta)
		frame.updateWithLittleBro(true)
		if (setWidth) width.set(frame.width.realPos)
	}

	/** The string may have changed (language, font, text): refit the frame around it. */
	override fun open() {
		string.open()
		frame.updateWithLittleBro(true)
	}
}
