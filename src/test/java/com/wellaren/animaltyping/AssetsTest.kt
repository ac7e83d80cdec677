/*
 * Checks, under Robolectric and with the application context, that bundled assets load through the
 * app's own loaders: each layout's key strings, each keyboard type's key rows, the standard set of
 * each selectable language, the bigram lists and the English help pages. The layout test reaches a
 * private companion loader by reflection. The lesson test sets the global Language.current and
 * puts English back in finally, so tests that run after it read English again.
 */
package com.wellaren.animaltyping

import android.content.Context
import com.wellaren.animaltyping.keyboard.FingerZone
import com.wellaren.animaltyping.keyboard.GeneralLayout
import com.wellaren.animaltyping.keyboard.KeyStrings
import com.wellaren.animaltyping.keyboard.KeyboardStruct
import com.wellaren.animaltyping.keyboard.KeyboardType
import com.wellaren.animaltyping.keyboard.Layout
import com.wellaren.animaltyping.lesson.LessonSet
import com.wellaren.animaltyping.user.CharStats
import com.wellaren.animaltyping.user.UserPreConfig
import com.wellaren.coqlib.Language
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AssetsTest {
	private val ctx: Context = RuntimeEnvironment.getApplication()

	@Test
	fun everyLayoutGivesTheFiftyTwoKeysWithSpaceLast() {
		// KeyboardStruct reads layouts through this private loader; the test calls it the same way.
		val loader = KeyboardStruct.Companion::class.java
			.getDeclaredMethod("loadMKCtoKeyStrings", String::class.java, Context::class.java)
			.apply { isAccessible = true }
		// The method belongs to the companion, so it is invoked on KeyboardStruct.Companion; its
		// result is treated as a map from key code to KeyStrings.
		for (layout in Layout.values()) {
			@Suppress("UNCHECKED_CAST")
			val keys = loader.invoke(KeyboardStruct.Companion, layout.assetsPath, ctx) as Map<Int, KeyStrings>
			// A missing group or a stray leading blank would shift every key and lose the space bar.
			assertTrue(layout.name, (0..54).all { it in keys })
			assertEquals(layout.name, ' ', keys[51]!!.bare)
			assertFalse(layout.name, (0..50).any { keys[it]!!.bare.isWhitespace() })
		}
	}

	@Test
	fun everyKeyboardTypeHasRowsOfKeysThatAllHaveAFinger() {
		// A key code outside this table's indices fails the test, so every arrangement must stay
		// within the default zone's range.
		val fingerIds = FingerZone.Default.mkcToFingerId
		for (type in KeyboardType.values()) {
			val arrangement = type.loadKbArrangmt(ctx)
			assertNotNull(type.name, arrangement)
			val keys = arrangement!!.rows.flatMap { it.keyDescrs.toList() }
			assertTrue(type.name, keys.isNotEmpty() && keys.all { it.mykeycode in fingerIds.indices })
			// Key 51 and each code from 24 to 32 must appear in every type's rows.
			assertTrue(type.name, keys.any { it.mykeycode == 51 } && (24..32).all { m -> keys.any { it.mykeycode == m } })
		}
	}

	@Test
	fun everySelectableLanguageHasAPlayableStandardSet() {
		// Language.current is global, and the loaders read it; finally restores English even when
		// an assertion fails.
		try {
			for (language in Cst.selectableLanguages) {
				Language.current = language
				// A new user names no set, so every folder of the language is read.
				val set = LessonSet.getLessonSets(null, null, UserPreConfig.Standard, GeneralLayout.Qwerty, ctx)
					.single { it.name == "standard" }
				assertEquals(language, set.language)
				// Lessons 0..3 must be active, and their text must not begin with a load error
				// message.
				for (i in 0..3) {
					assertTrue("$language $i", set.getIsActive(i))
					val text = set.getLessonContent(i, ctx)
					assertFalse("$language $i: $text", text.startsWith("Cannot load") || text.startsWith("Error"))
					assertEquals("$language $i", text.trim().removePrefix("\uFEFF"), text)
				}
			}
		} finally {
			Language.current = Language.English
		}
	}

	@Test
	fun bigramListsAndEnglishHelpPagesLoad() {
		for (language in Cst.bigramDictLanguages) {
			// isNullOrEmpty fails both a list that could not be read and an empty one.
			assertFalse(language.name, CharStats.loadBigramDataList(language, ctx).isNullOrEmpty())
		}
		for (page in listOf("touch_typing", "lessons_sets", "scores", "options_shortcuts", "keyboard_arr")) {
			// HelpMain falls back to these English pages in every language; a missing one hides its button.
			assertTrue(page, ctx.assets.open("${Language.English.iso}/htmls/$page.html").use { it.read() } > 0)
		}
	}
}
