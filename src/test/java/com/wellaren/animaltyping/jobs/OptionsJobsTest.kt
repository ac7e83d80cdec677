package com.wellaren.animaltyping.jobs

import android.view.KeyEvent
import com.wellaren.animaltyping.AppDriver
import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Icon2
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.branch
import com.wellaren.animaltyping.animal.AnimalKind
import com.wellaren.animaltyping.keyboard.FingerColor
import com.wellaren.animaltyping.keyboard.FingerZone
import com.wellaren.animaltyping.keyboard.KeyboardType
import com.wellaren.animaltyping.keyboard.Layout
import com.wellaren.animaltyping.lesson.LessonResults
import com.wellaren.animaltyping.nodes.Background
import com.wellaren.animaltyping.nodes.StringAndButton
import com.wellaren.animaltyping.screens.OptionsKeyboard
import com.wellaren.animaltyping.screens.OptionsMain
import com.wellaren.animaltyping.screens.OptionsText
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.animaltyping.user.Prefs
import com.wellaren.animaltyping.user.Theme
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.SoundManager
import com.wellaren.coqlib.graph.FontManager
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.StringSurface
import com.wellaren.coqlib.nodes.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The options jobs (J24-J38 of jobs.md): each options screen changes its stored pref, and the app
 * follows it.
 */
@RunWith(RobolectricTestRunner::class)
class OptionsJobsTest {
	private lateinit var d: AppDriver
	private val root: AppRoot get() = d.root

	/** Starts the app and opens `screen` as its own button does; used where the way in is not what a job tests. */
	private fun startOn(screen: Class<out Screen>) {
		d = AppDriver()
		root.changeActiveScreenToNewOfClass(screen)
		d.wait(0.5f)
	}

	private fun stored(key: String): Any? =
		d.activity.getSharedPreferences(Prefs.getUserPrefsName(root.prefs.userId), 0).all[key]

	private fun storedOptions(mask: Long = -1L) = (stored("user_options") as Long? ?: 0L) and mask

	/** Nodes of the active screen whose class is named `cls`, in the order they were built. */
	private fun nodes(cls: String) = branch(root.activeScreen!!).filter { it.javaClass.simpleName == cls }.toList()

	/** The menu row labelled with the string `strId`, scrolled into view with the Up or Down key. */
	private fun row(strId: Int): Node {
		val label = d.activity.getString(strId)
		val row = branch(root.activeScreen!!).first { r ->
			r is StringAndButton && branch(r).any { it is StringSurface && it.tex.name == label }
		}
		if (!row.containsAFlag(2L)) return row
		val up = row.y.realPos > 0f
		repeat(12) { if (row.containsAFlag(2L)) d.key(if (up) KeyEvent.KEYCODE_DPAD_UP else KeyEvent.KEYCODE_DPAD_DOWN, if (up) 103 else 108, pause = 0.05f) }
		d.wait(0.3f)
		return row
	}

	/** The row's button (built last), and the extra toggle left of it. */
	private fun button(strId: Int) = row(strId).lastChild!!
	private fun extra(strId: Int) = row(strId).lastChild!!.bigBro!!

	private fun isOn(strId: Int) = (button(strId) as SwitchButton).isOn

	@Test
	fun j24_openOptionsAndFlipTheGeneralSwitches() {
		d = AppDriver()
		d.press("Enter")
		d.wait(0.5f)
		d.tap("[icons:11]") // the user's disk
		assertEquals("MainMenu", d.screenName)
		d.tap("[icons:16]") // options needs a hold
		assertEquals("MainMenu", d.screenName)
		d.tap("[icons:16]", 1.5f)
		assertEquals("OptionsMain", d.screenName)

		assertEquals(0L, storedOptions()) // the first user starts with none
		val switches = listOf(R.string.less_distractions, R.string.easy_mode, R.string.show_ingame_nav, R.string.autologout)
		assertEquals(listOf(false, false, true, true), switches.map { isOn(it) })
		switches.forEach { d.tap(button(it)) }
		val flipped = listOf(256L, 4L, 8192L, 67108864L) // navigation and auto log-out are inverted
		assertEquals(flipped.sum(), storedOptions())
		assertTrue(flipped.all { root.containsOption(it) })

		// Escape goes back to the main menu; options opened again show the stored states.
		d.press("Escape")
		assertEquals("MainMenu", d.screenName)
		d.tap("[icons:16]", 1.5f)
		assertEquals(listOf(true, true, false, false), switches.map { isOn(it) })
	}

	@Test
	fun j25_chooseOrHideTheDisplayedAnimal() {
		startOn(OptionsMain::class.java)
		val animal = root.backScreen.cylinder.animal
		d.tap(extra(R.string.animal_displayed)) // random → the first animal
		assertEquals(0, stored("user_animal_id"))
		assertEquals(AnimalKind.animalWithId(0), animal.kind)
		assertTrue("[animals_small:0]" in d.describe())

		d.tap(button(R.string.animal_displayed)) // hide it
		assertEquals(16384L, storedOptions(16384L))
		assertTrue(animal.isHidden)
		assertNull(stored("user_animal_id"))
		// While hidden, the disk only plays a note.
		d.tap(extra(R.string.animal_displayed))
		assertNull(stored("user_animal_id"))
		assertTrue("[animals_small:${AnimalKind.grayAnimalId}]" in d.describe())

		d.tap(button(R.string.animal_displayed))
		assertEquals(0L, storedOptions(16384L))
		assertFalse(animal.isHidden)
	}

	@Test
	fun j26_changeTheBackgroundTheme() {
		startOn(OptionsMain::class.java)
		val cylinder = root.backScreen.cylinder
		assertTrue(branch(cylinder).any { it is Background }) // Green shows the landscape
		d.tap(button(R.string.background))
		assertEquals("White", stored("user_theme"))
		assertEquals(Theme.White.getBackgroundColor(d.activity)[0], root.smR.realPos)
		assertFalse(branch(cylinder).any { it is Background })
		assertTrue("[disks:6]" in d.describe()) // the disk turns white
		cylinder.getDetachedAnimal() // as a static typing field takes it, then gives it back
		cylinder.putBackAnimal()
		assertSame(cylinder, cylinder.animal.parent)

		repeat(3) { d.tap(button(R.string.background)) } // Whitewhite, Black, Green again
		assertEquals("Green", stored("user_theme"))
		assertTrue(branch(cylinder).any { it is Background })
	}

	@Test
	fun j27_setTheTimedSessionLength() {
		startOn(OptionsMain::class.java)
		val toggle = extra(R.string.timed_session)
		d.tap(toggle) // off: the length does nothing
		assertNull(stored("user_session_time"))
		assertTrue("\u23F1" in d.strings)

		d.tap(button(R.string.timed_session))
		assertEquals(20, stored("user_session_time"))
		assertTrue("20\u2009min" in d.strings)
		repeat(3) { d.tap(toggle) } // 25, 30, 40
		assertEquals(40, stored("user_session_time"))
		assertTrue("40\u2009min" in d.strings)
		repeat(3) { d.tap(toggle) } // 50, 60, then back to 10
		assertEquals(10, stored("user_session_time"))

		d.tap(button(R.string.timed_session))
		assertNull(stored("user_session_time"))
	}

	@Test
	fun j28_setSoundVolumes() {
		startOn(OptionsMain::class.java)
		d.tap(button(R.string.volume))
		assertEquals("OptionsSounds", d.screenName)
		// The slider's middle gives 0.5 (3 × 0.5 + 1) / 4 of the error sounds' volume.
		d.tap(button(R.string.volume_error))
		assertEquals(0.3125f, SoundManager.getVolume(1), 0.01f)
		val saved = root.prefs.soundVolumes!!
		assertEquals(0.3125f, saved[1], 0.01f)
		assertEquals(1f, saved[0], 0f)
		assertTrue(stored("user_sound_volumes") is String)
		d.press("Escape")
		assertEquals("OptionsMain", d.screenName)
	}

	@Test
	fun j29_chooseTheLanguageFromOptions() {
		startOn(OptionsMain::class.java)
		assertTrue(d.activity.getString(R.string.auto) in d.strings)
		d.tap(button(R.string.language))
		assertEquals("SelectLanguage", d.screenName)
		d.tap("[language_flags:${Language.French.ordinal}]")
		assertEquals("OptionsMain", d.screenName)
		assertEquals("French", stored("user_language"))
		assertEquals(Language.French, Language.current)
		// The automatic layout follows the language, and the lesson sets are the French ones.
		assertEquals(Layout.Azerty, root.keyboardStruct.layout)
		assertTrue(root.setManager.allScores.all { it.set.language == Language.French })
		assertTrue(d.activity.getString(R.string.selected) in d.strings)
		assertTrue("[language_flags:${Language.French.ordinal}]" in d.describe())
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land") // a tablet: the demo keyboard has hands
	fun j30_keyboardDisplayOptions() {
		startOn(OptionsMain::class.java)
		d.tap(button(R.string.keyboard))
		assertEquals("OptionsKeyboard", d.screenName)
		assertTrue("q" in d.strings)
		d.tap(button(R.string.always_show_keyboard))
		d.tap(button(R.string.hide_hands))
		assertTrue(nodes("Hands").single().containsAFlag(2L))
		d.tap(button(R.string.upper_case_letters))
		assertTrue("Q" in d.strings && "A" in d.strings && "q" !in d.strings)
		d.tap(button(R.string.hide_typed_letters))
		d.wait(1.5f) // the demo hides the letters of "abcdefg" one by one
		assertFalse("A" in d.strings)
		assertEquals(16L or 131072L or 8388608L or 32768L, storedOptions(16L or 131072L or 8388608L or 32768L))
		d.press("Escape")
		assertEquals("OptionsMain", d.screenName)
	}

	@Test
	fun j31_chooseTheKeyboardLayout() {
		startOn(OptionsKeyboard::class.java)
		val setManager = root.setManager
		d.tap(button(R.string.keyboard_layout))
		assertEquals("SelectLayout", d.screenName)
		// The first button is auto; the others follow the allowed layouts.
		d.tap(nodes("SelectLayoutButton")[1 + Layout.allowedsForCurrentLanguage.indexOf(Layout.Dvorak)])
		assertEquals("OptionsKeyboard", d.screenName)
		assertEquals("Dvorak", stored("user_keyboard_layout"))
		assertEquals(Layout.Dvorak, root.keyboardStruct.layout)
		assertNotSame(setManager, root.setManager)
		// The demo keyboard's first letter is Dvorak's p, not QWERTY's q.
		assertEquals("p", d.strings.first { it.length == 1 && it[0].isLetter() })
	}

	@Test
	fun j32_chooseTheKeyboardType() {
		startOn(OptionsKeyboard::class.java)
		d.tap(button(R.string.keyboard_type))
		assertEquals("SelectKeyboardType", d.screenName)
		d.tap(nodes("SelectKbTypeButton")[4]) // auto, ANSI, ISO, JIS, Ortho
		assertEquals("OptionsKeyboard", d.screenName)
		assertEquals("Ortho", stored("user_keyboard_type"))
		assertEquals(KeyboardType.Ortho, root.keyboardStruct.typingKeyboardType)
		assertTrue("[keyboard_types:${KeyboardType.Ortho.tile}]" in d.describe())
		// A new zone while the type stays Ortho keeps its override: the right hand's key 11 is finger 6.
		root.prefs.fingerZone = FingerZone.Right
		root.syncAppWithAllUserPrefs(false)
		assertEquals(6, root.keyboardStruct.fingerIdOfMKC[11])
	}

	@Test
	fun j33_editTheFingerArrangementAndKeyColours() {
		startOn(OptionsKeyboard::class.java)
		val ks = root.keyboardStruct
		d.tap(button(R.string.finger_arrangement))
		assertEquals("EditFingerPosition", d.screenName)
		// Edits then Escape: nothing is kept.
		d.tap(nodes("ChangeFingerArr")[0])
		assertEquals(FingerZone.Right, ks.fingerZone)
		val defaultColours = FingerColor.Default.colorIdOfFingerId!!.toList()
		repeat(2) { d.tap(nodes("ColorChoiceButton").last()) } // selects finger 9, then changes its colour
		d.press("Escape")
		assertEquals("OptionsKeyboard", d.screenName)
		assertEquals(FingerZone.Default, ks.fingerZone)
		assertNull(stored("user_finger_zone"))
		assertEquals("the preset colours stay", defaultColours, ks.fingerColor.colorIdOfFingerId!!.toList())

		d.tap(button(R.string.finger_arrangement))
		d.tap(nodes("ChangeFingerColors")[0]) // Default → HighContrast
		val little = nodes("ColorChoiceButton").last() // finger 9
		d.tap(little)
		d.tap("a") // the on-screen key now goes to finger 9
		d.press("Enter")
		assertEquals("OptionsKeyboard", d.screenName)
		assertEquals("Custom", stored("user_finger_zone"))
		assertTrue(stored("user_mkc_to_finger") is String)
		assertEquals("HighContrast", stored("user_finger_color"))
		val a = ks.codedCharOfChar.getValue('a')
		assertEquals(9, ks.fingerIdOfMKC[a.mkc])
		assertEquals(FingerColor.colorList[6].color.toList(), a.color.toList())
		// Prefs with the default colours again (another user's, say): the coloured letters follow them.
		root.prefs.fingerColor = null
		root.syncAppWithAllUserPrefs(false)
		assertEquals(ks.colorOfFingerId[ks.fingerIdOfMKC[a.mkc]].toList(), ks.codedCharOfChar.getValue('a').color.toList())
	}

	@Test
	fun j34_textDisplayOptions() {
		startOn(OptionsMain::class.java)
		d.tap(button(R.string.text))
		assertEquals("OptionsText", d.screenName)
		d.tap(button(R.string.non_moving_typing_field))
		d.tap(button(R.string.colored_letters))
		d.tap(nodes("CharSizeSlider").single()) // the middle of the slider
		assertEquals(0.5f, stored("user_char_sizing") as Float, 0.02f)
		assertEquals(0.5f, DisplChar.sizingFactor, 0.02f)
		d.tap(extra(R.string.show_spaces)) // off: the space mark does nothing
		assertNull(stored("user_visible_space"))
		d.tap(button(R.string.show_spaces))
		assertEquals("⎵", stored("user_visible_space"))
		d.tap(extra(R.string.show_spaces))
		assertEquals("·", stored("user_visible_space"))
		assertTrue("·" in d.strings)
		d.tap(button(R.string.hide_text_cursor))
		val bits = 128L or 16777216L or 33554432L
		assertEquals(bits, storedOptions(bits))
		d.press("Escape")
		assertEquals("OptionsMain", d.screenName)
	}

	@Test
	fun j35_chooseAFont() {
		startOn(OptionsText::class.java)
		d.tap(button(R.string.fonts))
		assertEquals("SelectFont", d.screenName)
		d.tap("Comic Neue")
		assertEquals("OptionsMain", d.screenName)
		assertEquals(com.wellaren.coqlib.R.font.comic_neue, stored("user_font_id"))
		assertEquals(com.wellaren.coqlib.R.font.comic_neue, FontManager.currentResId)
	}

	@Test
	fun j36_japaneseDisplayStyle() {
		d = AppDriver()
		root.prefs.language = Language.Japanese
		root.syncAppWithAllUserPrefs(false)
		root.changeActiveScreenToNewOfClass(OptionsText::class.java)
		d.wait(0.5f)
		val style = 512L or 1024L or 2048L or 65536L
		val change = button(R.string.kana_kanji)
		assertTrue("[icons2:${Icon2.KanjiKana.ordinal}]" in d.describe())
		d.tap(change)
		assertEquals(1024L, storedOptions(style))
		assertTrue("[icons2:${Icon2.KanjiRomaji.ordinal}]" in d.describe())
		repeat(5) { d.tap(button(R.string.kana_kanji)) } // KanjiOnly, Romaji, Kana, KanaRomaji, KanjiKana
		assertEquals(0L, storedOptions(style))
		d.tap(button(R.string.kunrei))
		assertEquals(4096L, storedOptions(4096L))
	}

	@Test
	fun j37_chooseTheActiveLessonSets() {
		startOn(OptionsMain::class.java)
		d.tap(button(R.string.lessons_sets))
		assertEquals("SelectLessonSets", d.screenName)
		d.tap(nodes("LessonSetSwitch").single())
		d.press("Escape") // leaves without saving
		assertEquals("OptionsMain", d.screenName)
		assertNull(stored("user_assets_lesson_set_names"))

		d.tap(button(R.string.lessons_sets))
		val setManager = root.setManager
		val switch = nodes("LessonSetSwitch").single() as SwitchButton
		assertTrue(switch.isOn)
		d.tap(switch)
		d.tap(d.activity.getString(R.string.save))
		assertEquals("OptionsMain", d.screenName)
		assertTrue(d.activity.getString(R.string.save_done) in d.strings)
		assertEquals(emptySet<String>(), stored("user_assets_lesson_set_names"))
		assertNotSame(setManager, root.setManager)
		// With no set stored, every set of the language is listed.
		assertEquals(listOf("standard"), root.setManager.allScores.map { it.set.name })
		// A set of another language stays selected when this language's sets are saved.
		root.prefs.assetLessonSetNames = setOf("coeur_a_corps")
		d.tap(button(R.string.lessons_sets))
		d.tap(nodes("LessonSetSwitch").single())
		d.tap(d.activity.getString(R.string.save))
		assertEquals(setOf("standard", "coeur_a_corps"), stored("user_assets_lesson_set_names"))
	}

	@Test
	fun j38_resetAllLessonData() {
		startOn(OptionsMain::class.java)
		val results = LessonResults(30_000, 30_000, 100, IntArray(100) { 300 }, true, false, null, null)
		root.setManager.allScores.first().submitLessonResults(0, results)
		val dir = File(d.activity.filesDir, "user_${root.prefs.userId}/${Language.current.iso}")
		assertTrue(dir.list()!!.any { it.startsWith("scores_") })

		d.tap(button(R.string.reset_lessons_data))
		assertEquals("ResetAllLessonsData", d.screenName)
		d.tap("[icons:22]", 3.5f) // held for 3 s
		assertEquals("MainMenu", d.screenName)
		assertFalse(dir.list()!!.any { it.startsWith("scores_") })
		assertEquals(0, root.setManager.allScores.first().bestWpmOf(0))
	}
}
