package com.wellaren.animaltyping.text

import com.wellaren.animaltyping.keyboard.CodedChar
import com.wellaren.animaltyping.keyboard.KeyboardStruct
import com.wellaren.animaltyping.keyboard.KeyboardType
import com.wellaren.animaltyping.user.Prefs
import com.wellaren.animaltyping.user.Theme
import com.wellaren.coqlib.CoqActivity
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.maths.containsFlag

/**
 * This data class is used to store the chars displayed in the application.
 *
 * @property char The displayed character.
 * @property furi Optional furigana.
 * @property flags Display flags, combined with the current default flags.
 */
data class DisplChar(val char: Char, val furi: String?, var flags: Long) {
	/**
	 * Flags are merged with the defaults current at construction, so later default updates don't
	 * change chars already built.
	 */
	init {
		this.flags = defaultFlags or flags
	}

	companion object {
		var defaultFlags: Long = 68719476736L
			private set
		var keyboardType = KeyboardType.ANSI
			private set
		var darkBackground = false
			private set
		var codedCharOfChar: Map<Char, CodedChar>? = null
			private set
		var spaceSymb: Char? = null
			private set
		var spacing = 0f
			private set
		const val defaultSpacingFactor = 0.25f
		const val defaultSizingFactor = 0.7f
		var sizingFactor = 0.7f
		/**
		 * Sizing 0.7 gives 0.7 × 0.6 + 0.4 = 0.82, and sizing 1 gives 1.
		 */
		val relativeStringHeight: Float
			get() = sizingFactor * 0.6f + 0.4f

		fun setSpacing(factor: Float?) {
			spacing = if (Language.currentIs(Language.Arabic)) {
				0f
			} else {
				// With no factor this is 2 × 0.17 = 0.34, and factor 0.5 gives 2 × 0.42 = 0.84.
				// Arabic always gets 0.
				2f * ((factor ?: defaultSpacingFactor) - defaultSpacingFactor + .17f)
			}
		}

		fun updateDefaultsWith(prefs: Prefs, ks: KeyboardStruct, ctx: CoqActivity) {
			with(prefs.options) {
				// Reset first so flags set by earlier prefs don't carry over into this call.
				defaultFlags = 68719476736L
				val l = Language.current
				if (l == Language.Japanese || l == Language.ChineseTrad || l == Language.ChineseSimpl) {
					// This option only affects Japanese and Chinese.
					if (containsFlag(65536L)) defaultFlags = defaultFlags or 0x40000000L or 0x200000000L
				}
				if (prefs.theme == Theme.Green) defaultFlags = defaultFlags or 0x400000000L
				if (containsFlag(16777216L)) {
					defaultFlags = defaultFlags or 0x800000000L
				}
				if (!containsFlag(256L)) {
					defaultFlags = defaultFlags or 0x4000000000L
				}
				if (prefs.visibleSpace != null) defaultFlags = defaultFlags or 0x20000000000L
				darkBackground = prefs.theme.getIsDark(ctx)
				if (darkBackground) defaultFlags = defaultFlags or 0x10000000000L
				keyboardType = ks.fullKeyboardType
				spaceSymb = prefs.visibleSpace
				setSpacing(prefs.charSpacingFactor)
				sizingFactor = prefs.charSizingFactor ?: defaultSizingFactor
				// Without the 16777216 option no coded-char map is kept.
				codedCharOfChar = if (containsFlag(16777216L)) {
					ks.codedCharOfChar
				} else {
					null
				}
			}
		}
	}
}
