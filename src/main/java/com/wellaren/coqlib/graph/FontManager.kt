/*
 * Keeps the fonts that string textures can draw with, each with a display name and the languages
 * it covers, plus the resource id used by textures that name no font. Typefaces are loaded on
 * demand through the app resources and cached by resource id under a lock, so any thread may ask.
 * setCurrent only switches once typeface has loaded the font. Apps append their own fonts with
 * addFonts after the built-in list, and lookups keep that order.
 */
package com.wellaren.coqlib.graph

import android.content.Context
import android.graphics.Typeface
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.R
import com.wellaren.coqlib.printerror

/**
 * A font resource, its display name and the languages whose script it writes.
 */
class FontData(val resId: Int, val name: String, val languages: List<Language>)

/**
 * The fonts that string textures can use, and the current one (luciole by default).
 */
object FontManager {
	private val arabic = listOf(Language.Arabic)
	private val korean = listOf(Language.Korean)
	private val japanese = listOf(Language.Japanese, Language.ChineseSimpl, Language.ChineseTrad)
	/**
	 * Every language except Arabic, Korean, Japanese, both Chinese variants, Russian and Greek.
	 */
	private val latin = Language.values().filter { it !in arabic + korean + japanese + Language.Russian + Language.Greek }
	private val latinCyrillic = latin + Language.Russian
	/**
	 * Also covers both Chinese variants, so the three fonts using this list are offered for
	 * Chinese as well as the Japanese-script fonts.
	 */
	private val latinCyrillicGreek = latinCyrillic + Language.Greek + Language.ChineseSimpl + Language.ChineseTrad

	private val fonts = mutableListOf(
		FontData(R.font.luciole, "Luciole", latin),
		FontData(R.font.amiri, "Amiri", arabic),
		FontData(R.font.comic_neue, "Comic Neue", latin),
		FontData(R.font.courier_prime, "Courier Prime", latin),
		FontData(R.font.great_vibes, "Great Vibes", latin),
		FontData(R.font.jua, "Jua", korean),
		FontData(R.font.kite_one, "Kite One", latin),
		FontData(R.font.m_plus_rounded_1c_medium, "M PLUS Rounded 1c", japanese),
		FontData(R.font.nanum_gothic, "Nanum Gothic", korean),
		FontData(R.font.nanum_myeongjo, "Nanum Myeongjo", korean),
		FontData(R.font.nanum_pen_script, "Nanum Pen Script", korean),
		FontData(R.font.neucha, "Neucha", latinCyrillic),
		FontData(R.font.noto_sans, "Noto Sans", latinCyrillicGreek),
		FontData(R.font.noto_serif, "Noto Serif", latinCyrillicGreek),
		FontData(R.font.nunito_sans, "Nunito Sans", latin),
		FontData(R.font.open_dyslexic3, "OpenDyslexic", latin),
		FontData(R.font.reem_kufi, "Reem Kufi", arabic),
		FontData(R.font.rocknroll_one, "RocknRoll One", japanese),
		FontData(R.font.schoolbell, "Schoolbell", latin),
		FontData(R.font.special_elite, "Special Elite", latin),
		FontData(R.font.tajawal_medium, "Tajawal", arabic),
		FontData(R.font.tinos, "Tinos", latinCyrillicGreek),
		FontData(R.font.yusei_magic, "Yusei Magic", japanese),
	)
	private val typefaces = HashMap<Int, Typeface>()

	/** Font of the string textures that name none. */
	var currentResId = R.font.luciole
		private set

	/**
	 * Duplicates are kept; getNameOfFont then answers with the first entry of an id.
	 */
	fun addFonts(fonts: Array<FontData>) {
		this.fonts.addAll(fonts)
	}

	/** Later string textures use this font; an unloadable font leaves the current one. */
	fun setCurrent(fontResId: Int, ctx: Context) {
		// The check loads and caches the typeface, so a font that passes is ready for the next
		// texture that measures with it.
		if (isFontAvailable(fontResId, ctx)) currentResId = fontResId
		else printerror("Font $fontResId not available.")
	}

	/**
	 * Ids come in list order: the built-in fonts as declared, then those added by addFonts.
	 */
	fun getFontIdsForLanguage(language: Language): IntArray =
		fonts.filter { language in it.languages }.map { it.resId }.toIntArray()

	/**
	 * An id that is not in the list gives "?".
	 */
	fun getNameOfFont(fontResId: Int): String = fonts.firstOrNull { it.resId == fontResId }?.name ?: "?"

	fun isFontAvailable(fontResId: Int, ctx: Context): Boolean = typeface(fontResId, ctx) != null

	/**
	 * Failed loads are not cached, so each call for a missing font tries getFont again.
	 */
	internal fun typeface(fontResId: Int, ctx: Context): Typeface? = synchronized(typefaces) {
		typefaces[fontResId] ?: try {
			ctx.resources.getFont(fontResId).also { typefaces[fontResId] = it }
		} catch (e: Exception) {
			null
		}
	}
}
