package com.wellaren.animaltyping.user

import android.content.Context
import com.wellaren.coqlib.graph.DiskColor

/**
 * Background themes, stored by name in the user prefs. Only Green shows the landscape layers.
 */
enum class Theme(private val red: Float, private val green: Float, private val blue: Float) {
	Green(0.62f, 0.82f, 0.55f),
	White(0.93f, 0.91f, 0.85f),
	Whitewhite(1f, 1f, 1f),
	Black(0.13f, 0.13f, 0.15f),
	Blackwhite(0f, 0f, 0f);

	@Suppress("UNUSED_PARAMETER")
	fun getBackgroundColor(ctx: Context): FloatArray = floatArrayOf(red, green, blue, 1f)

	/** Dark themes get light text. */
	@Suppress("UNUSED_PARAMETER")
	fun getIsDark(ctx: Context): Boolean = this == Black || this == Blackwhite

	fun getDiskColor(): DiskColor = when (this) {
		Green -> DiskColor.Green
		White, Whitewhite -> DiskColor.White
		Black, Blackwhite -> DiskColor.Gray
	}
}
