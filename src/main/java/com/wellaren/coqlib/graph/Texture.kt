package com.wellaren.coqlib.graph

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.opengl.GLES20
import android.opengl.GLUtils
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.R
import com.wellaren.coqlib.strip
import java.lang.ref.WeakReference
import kotlin.math.ceil

/**
 * A drawable (a sheet of m × n tiles) or a text drawn in a font. Pixels are made and loaded into
 * GL only when the renderer first binds the texture, and again after the GL context was lost.
 * String textures follow the current font (and language, for localized ones): they re-measure
 * when either has changed.
 */
class Texture private constructor(
	private val pngResId: Int?,
	private val strResId: Int?,
	private var text: String,
	private val fontResId: Int?,
	tiling: Tiling
) {
	data class Tiling(val m: Int, val n: Int, val autoTile: Boolean = false)

	val m = tiling.m
	val n = tiling.n
	/** GL texture name, 0 until uploaded. */
	var glID = 0
	private var pxWidth = 1
	private var pxHeight = 1
	private var baseline = 0f
	/** Language and font that the text was last measured with. */
	private var stamp: Pair<Language?, Int>? = null
	private var needsUpload = true

	/** The text of a string texture ("" for a png). */
	val name: String get() { refresh(); return text }
	/** Width / height of one tile, or of the drawn text. */
	val ratio: Float get() { refresh(); return pxWidth.toFloat() * n / (pxHeight * m) }

	init {
		if (pngResId != null) {
			val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true; inScaled = false }
			BitmapFactory.decodeResource(ctx.resources, pngResId, opts)
			pxWidth = maxOf(1, opts.outWidth)
			pxHeight = maxOf(1, opts.outHeight)
		}
		synchronized(all) { all.strip(); all.add(WeakReference(this)) }
	}

	fun updateAsMutableString(newString: String) {
		text = newString
		stamp = null
	}

	/** Column and row of tile (i, j) in the sheet: i + j·m is one row-major index, as the tilings count tiles. */
	fun tileColumnAndRow(i: Int, j: Int): Pair<Int, Int> = (i + j * m).let { Pair(it % m, it / m) }

	/** Measures again if the language or the font changed since the last measure. */
	private fun refresh() {
		if (pngResId != null) return
		val newStamp = Pair(if (strResId != null) Language.current else null, fontResId ?: FontManager.currentResId)
		if (newStamp == stamp) return
		stamp = newStamp
		if (strResId != null) text = Language.localizedStringForCurrent(strResId) ?: ""
		val paint = paint()
		val metrics = paint.fontMetricsInt
		baseline = -metrics.ascent.toFloat()
		pxHeight = maxOf(1, metrics.descent - metrics.ascent)
		pxWidth = maxOf(1, ceil(paint.measureText(text) + 2 * textPadding).toInt())
		needsUpload = true
	}

	private fun paint() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		textSize = textPixelSize
		color = android.graphics.Color.WHITE
		typeface = FontManager.typeface(fontResId ?: FontManager.currentResId, ctx)
	}

	private fun makeBitmap(): Bitmap = if (pngResId != null)
		BitmapFactory.decodeResource(ctx.resources, pngResId, BitmapFactory.Options().apply { inScaled = false })
	else
		Bitmap.createBitmap(pxWidth, pxHeight, Bitmap.Config.ARGB_8888).also {
			Canvas(it).drawText(text, textPadding, baseline, paint())
		}

	/** Binds the texture for drawing, making and uploading its pixels first if needed (GL thread). */
	internal fun bind() {
		refresh()
		if (glID == 0) {
			val ids = IntArray(1)
			GLES20.glGenTextures(1, ids, 0)
			glID = ids[0]
			needsUpload = true
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glID)
		if (!needsUpload) return
		needsUpload = false
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
		val bitmap = makeBitmap()
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
		bitmap.recycle()
	}

	companion object {
		private const val textPixelSize = 64f
		private const val textPadding = 6f
		val defaultTiling = Tiling(1, 1)
		private lateinit var ctx: Context
		private var tilings: Map<Int, Tiling> = emptyMap()
		private val all = mutableListOf<WeakReference<Texture>>()
		private val pngs = HashMap<Int, WeakReference<Texture>>()
		private val localizedStrings = HashMap<Int, WeakReference<Texture>>()
		private val constantStrings = HashMap<Pair<String, Int?>, WeakReference<Texture>>()

		/** Tile grids of coqlib's own drawables (see DiskColor, Language and Digits for the tile order). */
		private val coqlibTilings = mapOf(
			R.drawable.disks to Tiling(7, 1),
			R.drawable.language_flags to Tiling(4, 4, autoTile = true),
			R.drawable.digits_black to Tiling(12, 2, autoTile = true),
			R.drawable.sparkle_stars to Tiling(4, 1, autoTile = true),
		)

		fun init(ctx: Context, extraTilings: Map<Int, Tiling>) {
			this.ctx = ctx.applicationContext ?: ctx
			tilings = coqlibTilings + extraTilings
		}

		/** The GL context was (re)created: every texture uploads again when next drawn. */
		internal fun forgetGLTextures() = synchronized(all) {
			all.strip()
			all.forEach { it.get()?.glID = 0 }
		}

		private fun <K> cached(cache: HashMap<K, WeakReference<Texture>>, key: K, make: () -> Texture): Texture =
			synchronized(cache) {
				cache[key]?.get() ?: make().also { cache.strip(); cache[key] = WeakReference(it) }
			}

		fun getPng(resId: Int): Texture = cached(pngs, resId) {
			Texture(resId, null, "", null, tilings[resId] ?: defaultTiling)
		}

		fun getLocalizedString(resId: Int): Texture = cached(localizedStrings, resId) {
			Texture(null, resId, "", null, defaultTiling)
		}

		fun getConstantString(string: String, fontResId: Int? = null): Texture =
			cached(constantStrings, Pair(string, fontResId)) {
				Texture(null, null, string, fontResId, defaultTiling)
			}

		fun getNewMutableString(): Texture = Texture(null, null, "", null, defaultTiling)
	}
}
