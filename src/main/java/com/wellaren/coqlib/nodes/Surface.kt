package com.wellaren.coqlib.nodes

import com.wellaren.coqlib.Language
import com.wellaren.coqlib.R
import com.wellaren.coqlib.graph.Mesh
import com.wellaren.coqlib.graph.Texture
import kotlin.math.abs
import kotlin.math.min

/**
 * A drawn leaf: its texture (tile piu.i, piu.j), its mesh (null: the unit quad) and its show
 * transition. Built from a png, the width follows the tile ratio unless flag 128 is set.
 */
open class Surface : Node {
	var tex: Texture
	val mesh: Mesh?
	val trShow = Transition()
	val trExtra = Transition()
	/** Horizontal margin, in surface heights, counted in the node's size (deltaX) but not drawn. */
	@set:JvmName("assignX_margin")
	var x_margin = 0f
	/** Cap of the width computed from the texture (StringSurface's ceiledWidth). */
	internal var ceiledWidth: Float? = null

	/** An untextured (plain colour) surface. */
	constructor(ref: Node?, x: Float, y: Float, width: Float, height: Float,
				lambda: Float = 0f, flags: Long = 0L, mesh: Mesh? = null
	) : super(ref, x, y, width, height, lambda, flags) {
		tex = Texture.getPng(R.drawable.white)
		this.mesh = mesh
	}

	constructor(ref: Node?, pngResId: Int, x: Float, y: Float, height: Float,
				lambda: Float = 0f, flags: Long = 0L, mesh: Mesh? = null,
				asParent: Boolean = true, asElder: Boolean = false
	) : this(ref, Texture.getPng(pngResId), x, y, height, lambda, flags, mesh, asParent, asElder)

	internal constructor(ref: Node?, tex: Texture, x: Float, y: Float, height: Float,
						 lambda: Float, flags: Long, mesh: Mesh?, asParent: Boolean, asElder: Boolean
	) : super(ref, x, y, height, height, lambda, flags, asParent, asElder) {
		this.tex = tex
		this.mesh = mesh
		if (!containsAFlag(128L)) setWidth(true)
	}

	protected constructor(other: Surface, ref: Node?, asParent: Boolean, asElder: Boolean)
		: super(other, ref, asParent, asElder) {
		tex = other.tex
		mesh = other.mesh
		x_margin = other.x_margin
		ceiledWidth = other.ceiledWidth
		trShow.setOptions(other.trShow.smooth, other.trShow.pop)
	}

	internal override fun copy(ref: Node?, asParent: Boolean, asElder: Boolean): Node = Surface(this, ref, asParent, asElder)

	override val deltaX: Float get() = (width.realPos + x_margin * height.realPos) * abs(scaleX.realPos) / 2f

	fun setX_margin(m: Float) { x_margin = m }

	/** Width from the height and the texture ratio (capped by ceiledWidth); animated unless fix. */
	fun setWidth(fix: Boolean) {
		val w = height.realPos * tex.ratio
		width.set(ceiledWidth?.let { min(w, it) } ?: w, fix)
	}
}

/** A surface showing one tile of a tiled png (tile column piu.i, row piu.j). */
open class TiledSurface : Surface {
	constructor(ref: Node?, pngResId: Int, x: Float, y: Float, height: Float,
				lambda: Float = 0f, tileIndex: Int = 0, flags: Long = 0L,
				asParent: Boolean = true, asElderBigbro: Boolean = false
	) : super(ref, pngResId, x, y, height, lambda, flags, null, asParent, asElderBigbro) {
		piu.setI(tileIndex)
	}

	private constructor(other: TiledSurface, ref: Node?, asParent: Boolean, asElder: Boolean)
		: super(other, ref, asParent, asElder)

	internal override fun copy(ref: Node?, asParent: Boolean, asElder: Boolean): Node = TiledSurface(this, ref, asParent, asElder)

	fun updateTile(i: Int, j: Int) {
		piu.setI(i)
		piu.j = j.toFloat()
	}
	fun updateTileI(i: Int) = piu.setI(i)
	fun updateTileJ(j: Int) { piu.j = j.toFloat() }

	fun updatePng(pngResId: Int) {
		tex = Texture.getPng(pngResId)
		if (!containsAFlag(128L)) setWidth(true)
	}
}

/** A tiled surface whose tile is the current language (Language.ordinal), updated at each opening. */
open class LanguageSurface(ref: Node?, pngResId: Int, x: Float, y: Float, height: Float,
						   lambda: Float = 0f, flags: Long = 0L
) : TiledSurface(ref, pngResId, x, y, height, lambda, Language.current.ordinal, flags) {
	override fun open() {
		updateTile(Language.current.ordinal, 0)
	}
}

/** A text: a localized string, a fixed string or a string texture; its width follows the text, capped by ceiledWidth. */
class StringSurface : Surface {
	constructor(ref: Node?, strResId: Int, x: Float, y: Float, height: Float,
				lambda: Float = 0f, flags: Long = 0L, ceiledWidth: Float? = null
	) : this(ref, Texture.getLocalizedString(strResId), x, y, height, lambda, flags, ceiledWidth)

	constructor(ref: Node?, str: String, x: Float, y: Float, height: Float,
				lambda: Float = 0f, flags: Long = 0L, ceiledWidth: Float? = null
	) : this(ref, Texture.getConstantString(str), x, y, height, lambda, flags, ceiledWidth)

	constructor(ref: Node?, strTex: Texture, x: Float, y: Float, height: Float,
				lambda: Float = 0f, flags: Long = 0L, ceiledWidth: Float? = null
	) : super(ref, strTex, x, y, height, lambda, flags, null, true, false) {
		this.ceiledWidth = ceiledWidth
		if (ceiledWidth != null && !containsAFlag(128L)) setWidth(true)
	}

	/** Refits the width to the (possibly changed) text and keeps the edge placement. */
	override fun open() {
		if (!containsAFlag(128L)) setWidth(true)
		placeWithEdgeFlags(true)
	}

	fun updateTextureToConstantString(s: String) { tex = Texture.getConstantString(s) }
	fun updateAsMutableString(s: String) = tex.updateAsMutableString(s)
	fun updateStringTexture(tex: Texture) { this.tex = tex }
}
