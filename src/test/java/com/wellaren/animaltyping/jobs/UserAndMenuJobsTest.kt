/*
 * Drives the app end to end through the AppDriver kept in d, using taps, key presses and waits,
 * then checks the screen name, the drawn strings and the SharedPreferences the app wrote. Each
 * test builds a fresh driver, either directly or through startToUserChoice or toMainMenu, so store
 * must seed preferences before that call to look like an earlier run. Text checks go through
 * shows, which scans d.strings, and until repolls it while frames are drawn, because some screens
 * fill in their content after a delay. prefsFile checks the XML files on disk, which proves that a
 * deletion removed the file itself.
 */
package com.wellaren.animaltyping.jobs

import android.content.Intent
import android.content.SharedPreferences
import android.text.Html
import android.widget.TextView
import com.wellaren.animaltyping.AppDriver
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.lesson.LessonSet
import com.wellaren.animaltyping.user.UserPreConfig
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.SoundManager
import com.wellaren.coqlib.nodes.StringSurface
import com.wellaren.coqlib.nodes.TiledSurface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.math.abs

/** Jobs J1-J13 of jobs.md: start, title, users, log-out and the main menu, driven as a user would. */
@RunWith(RobolectricTestRunner::class)
class UserAndMenuJobsTest {
	/**
	 * Replaced by a new driver in every test; shows and tapUser read it, so calling them before a
	 * driver exists fails with Kotlin's uninitialized-property error.
	 */
	private lateinit var d: AppDriver
	/**
	 * A getter, so each access gets the current test's application instead of keeping one from an
	 * earlier test.
	 */
	private val app get() = RuntimeEnvironment.getApplication()

	/**
	 * Uses the same mode as the app, Cst.sharedPrefsMode, so the test and the app read and write
	 * the same files.
	 */
	private fun prefs(file: String): SharedPreferences = app.getSharedPreferences(file, Cst.sharedPrefsMode)

	/** Stores values in a prefs file before the app starts, as an earlier run would have. */
	private fun store(file: String, vararg values: Pair<String, Any>) {
		val editor = prefs(file).edit()
		// Only String and Int values are written; any other type, such as a Long, stops the test
		// with the value as the message instead of being skipped.
		for ((key, value) in values) when (value) {
			is String -> editor.putString(key, value)
			is Int -> editor.putInt(key, value)
			else -> error("$value")
		}
		// commit writes synchronously, so the values are on disk before the next AppDriver starts
		// the app.
		editor.commit()
	}

	/**
	 * The app's prefs XML sits in shared_prefs beside filesDir, so this path shows whether the app
	 * removed the whole file.
	 */
	private fun prefsFile(name: String) = File(app.filesDir.parentFile, "shared_prefs/$name.xml")

	/**
	 * Icons are matched by enum ordinal: an Icon with ordinal 5 is looked up as [icons:5], so
	 * reordering Icon changes every tag.
	 */
	private fun icon(icon: Icon) = "[icons:${icon.ordinal}]"

	/**
	 * This is a substring match, so shows("Ann") is also true when "Anna" is drawn; a negative
	 * check needs a name that no other drawn text contains.
	 */
	private fun shows(text: String) = d.strings.any { text in it }

	/** Draws frames until cond holds, for at most 3 s (the machine may be slow). */
	private fun until(cond: () -> Boolean): Boolean {
		val end = System.currentTimeMillis() + 3000
		// Each pass draws 0.1 s of frames, and the wall-clock limit can end the loop before the
		// condition holds.
		while (!cond() && System.currentTimeMillis() < end) d.wait(0.1f)
		// Checked once more, so a condition that turned true on the last pass still counts.
		return cond()
	}

	/** The user choice shows, with its user buttons (built 0.3 s after it opens). */
	private fun assertUserChoiceShown() {
		assertEquals("SelectUser", d.screenName)
		// Waits for the default user's name because the buttons appear only after a delay; if it
		// is still missing after 3 s, the test fails here.
		assertTrue(until { shows(app.getString(R.string.user_default_name)) })
	}

	/** Starts the app and leaves the title screen for the user choice. */
	private fun startToUserChoice() {
		d = AppDriver()
		// Enter leaves the title screen; j02 covers the same step with a tap.
		d.press("Enter")
		assertUserChoiceShown()
	}

	/** Taps the user disk on the left of a shown name. */
	private fun tapUser(name: String) {
		// Takes the position of the last entry in d.drawn whose StringSurface texture has exactly
		// this name; if none matches, last throws.
		val (_, at) = d.drawn.last { (s, _) -> s is StringSurface && s.tex.name == name }
		// Candidates are tiled surfaces left of the name and within 5 units vertically; the
		// largest x is the one nearest the name. maxBy throws if nothing qualifies.
		val disk = d.drawn.filter { (s, p) -> s is TiledSurface && p.first < at.first && abs(p.second - at.second) < 5f }
			.maxBy { it.second.first }
		d.tap(disk.second.first, disk.second.second)
	}

	private fun toMainMenu() {
		startToUserChoice()
		// This is the name assertUserChoiceShown waited for, so the route needs no seeded users.
		tapUser(app.getString(R.string.user_default_name))
		assertEquals("MainMenu", d.screenName)
	}

	@Test
	fun j01_startTheApp() {
		// Seeds files in the older layout: a name in animalTypingPref and a per-user best-score
		// file, which the start should import and then delete.
		store("animalTypingPref", "user_name3" to "Old")
		store("user_1_best_en", "x" to 1)
		d = AppDriver()
		assertEquals("Welcome", d.screenName)
		// With no current_user_id stored, the app starts with user 0.
		assertEquals(0, d.root.prefs.userId)
		assertEquals(Language.English, Language.current)
		assertTrue(d.root.setManager.allScores.any { it.set.isStandardLesson })
		// The one-time migration ran: legacy names imported, old files deleted, version stored.
		assertEquals(16, prefs("user_0_prefs").getInt("user_last_seen_version", 0))
		// The legacy key user_name3 comes back as user_3_name in default_prefs.
		assertEquals("Old", prefs("default_prefs").getString("user_3_name", null))
		assertFalse(prefsFile("animalTypingPref").exists())
		assertFalse(prefsFile("user_1_best_en").exists())
	}

	@Test
	fun j02_leaveTheTitleScreen() {
		d = AppDriver()
		// Any tap on the title screen works; this one is at the centre of the screen.
		d.tap(d.widthPx / 2f, d.heightPx / 2f)
		assertUserChoiceShown()
		assertTrue(shows(app.getString(R.string.user_select)))
	}

	@Test
	fun j03_chooseAnExistingUser() {
		store("default_prefs", "user_1_name" to "Ann")
		// Only Ann's own prefs select French, so the language check below proves her prefs were
		// loaded.
		store("user_1_prefs", "user_language" to "French")
		startToUserChoice()
		tapUser("Ann")
		assertEquals("MainMenu", d.screenName)
		// until draws frames so that the menu can show the chosen name.
		assertTrue(until { shows("Ann") })
		// The chosen user's prefs are swapped in and remembered for the next start.
		assertEquals(1, d.root.prefs.userId)
		assertEquals(Language.French, Language.current)
		assertEquals(1, prefs("default_prefs").getInt("current_user_id", -1))
	}

	@Test
	fun j04_createUserThroughTheWizard() {
		startToUserChoice()
		// With no names stored, the new user gets id 1, as the prefs checks below confirm.
		d.tap(icon(Icon.UserAdd))
		assertEquals("SelectLanguage", d.screenName)
		// A new user hides the in-game navigation.
		assertEquals(8192L, prefs("user_1_prefs").getLong("user_options", 0L))
		// Language flags are tagged by Language ordinal, in the same way as the icon helper.
		d.tap("[language_flags:${Language.English.ordinal}]")
		assertEquals("SelectLayout", d.screenName)
		d.tap(app.getString(R.string.auto))
		assertEquals("UserEnterNewName", d.screenName)
		// An empty name is refused: the screen stays and says why.
		d.press("Enter")
		assertEquals("UserEnterNewName", d.screenName)
		assertTrue(shows(app.getString(R.string.error_empty)))
		// Typed characters go into the name field, and Enter then saves the name and opens the
		// menu.
		d.type("Bob1")
		d.press("Enter")
		assertEquals("MainMenu", d.screenName)
		assertTrue(shows("Bob1"))
		assertEquals("Bob1", prefs("default_prefs").getString("user_1_name", null))
		assertEquals("English", prefs("user_1_prefs").getString("user_language", null))
		assertEquals(1, d.root.prefs.userId)
		assertFalse(d.root.prefs.asNew)
	}

	@Test
	fun j05_renameAUser() {
		store("default_prefs", "user_1_name" to "Ann")
		startToUserChoice()
		d.tap(icon(Icon.Edit))
		assertEquals("UserEnterNewName", d.screenName)
		assertTrue(shows("Ann"))
		// The field starts with the current name, so Backspace followed by "a" turns Ann into Ana.
		d.press("Backspace")
		d.type("a")
		d.press("Enter")
		assertEquals("MainMenu", d.screenName)
		assertTrue(shows("Ana"))
		assertEquals("Ana", prefs("default_prefs").getString("user_1_name", null))
		assertEquals(1, d.root.prefs.userId)
	}

	@Test
	fun j06_deleteAUser() {
		// Bob is made the current user, so deleting him also tests the switch back to user 0.
		store("default_prefs", "user_1_name" to "Ann", "user_2_name" to "Bob", "current_user_id" to 2)
		store("user_2_prefs", "user_language" to "English")
		startToUserChoice()
		assertEquals(2, d.root.prefs.userId)
		d.tap(app.getString(R.string.user_delete))
		assertEquals("SelectUserToDelete", d.screenName)
		// The default user is gray and cannot be deleted.
		d.tap(icon(Icon.UserGray))
		assertEquals("SelectUserToDelete", d.screenName)
		d.tap("Bob")
		assertEquals("UserReallyDeleteScreen", d.screenName)
		// A short tap does nothing; holding the garbage deletes.
		d.tap(icon(Icon.Garbage))
		assertEquals("UserReallyDeleteScreen", d.screenName)
		d.tap(icon(Icon.Garbage), 1.3f)
		assertUserChoiceShown()
		assertTrue(shows("Ann"))
		assertFalse(shows("Bob"))
		assertNull(prefs("default_prefs").getString("user_2_name", null))
		// The whole prefs file is gone, not just emptied.
		assertFalse(prefsFile("user_2_prefs").exists())
		// The deleted user was current: the default user took over.
		assertEquals(0, d.root.prefs.userId)
	}

	@Test
	fun j07_logOutByHand() {
		toMainMenu()
		d.tap(icon(Icon.LogOut))
		assertUserChoiceShown()
		tapUser(app.getString(R.string.user_default_name))
		assertEquals("MainMenu", d.screenName)
		// Escape on the main menu also returns to the user choice.
		d.press("Escape")
		assertEquals("SelectUser", d.screenName)
	}

	@Test
	fun j07_automaticLogOutAfterSleep() {
		store("default_prefs", "user_1_name" to "Ann", "user_2_name" to "Bob")
		store("user_0_prefs", "user_last_lesson_set" to "en_standard_A", "user_last_lesson_id" to 0)
		toMainMenu()
		// Enter on the menu continues the stored lesson, which opens BackScreen.
		d.press("Enter")
		assertEquals("BackScreen", d.screenName)
		// A short sleep keeps the lesson; a long one goes back to the user choice and ends it.
		d.root.didResume(Cst.logOutTimeSec.toFloat() - 1f)
		// Frames are drawn so that any screen change triggered by didResume takes effect before
		// the check.
		d.wait(0.2f)
		assertEquals("BackScreen", d.screenName)
		assertNotNull(d.root.lesson)
		d.root.didResume(Cst.logOutTimeSec.toFloat() + 1f)
		d.wait(0.2f)
		assertEquals("SelectUser", d.screenName)
		assertNull(d.root.lesson)
	}

	@Test
	fun j08_continueTheCurrentLesson() {
		// Stores lesson 2 of en_standard_A as the last lesson, which the menu offers to continue.
		store("user_0_prefs", "user_last_lesson_set" to "en_standard_A", "user_last_lesson_id" to 2)
		toMainMenu()
		val set = d.root.setManager.currentScores!!.set
		assertTrue(shows(app.getString(R.string.continue_)))
		assertTrue(shows(set.getName(2)))
		d.press("Enter")
		assertEquals("BackScreen", d.screenName)
		val lesson = d.root.lesson!!
		assertEquals("en_standard_A", lesson.scores.set.setId)
		assertEquals(2, lesson.lessonId)
	}

	@Test
	fun j09_openALessonSet() {
		toMainMenu()
		// single expects exactly one standard set; zero or several would throw.
		val set = d.root.setManager.allScores.single { it.set.isStandardLesson }.set
		d.tap(set.displayName)
		assertEquals("SelectLesson", d.screenName)
		assertTrue(shows(set.getName(0)))
		assertTrue(shows(set.getName(1)))
	}

	@Test
	fun j10_muteAndUnmute() {
		toMainMenu()
		// A shadow of the shared pool records each playback, so muted calls can be told apart.
		val pool = shadowOf(SoundManager.pool)
		d.tap(icon(Icon.SoundOff))
		// Only the bits under the 262144 mask are compared, so other option bits stored for the
		// user do not affect the check.
		assertEquals(262144L, prefs("user_0_prefs").getLong("user_options", 0L) and 262144L)
		// The button now shows the opposite icon, which the next tap targets.
		assertTrue(d.describe().contains(icon(Icon.SoundOn)))
		SoundManager.playWithResId(Cst.pianoId)
		// A play while muted leaves no record in the pool.
		assertFalse(pool.wasResourcePlayed(Cst.pianoId))
		d.tap(icon(Icon.SoundOn))
		assertEquals(0L, prefs("user_0_prefs").getLong("user_options", 0L) and 262144L)
		assertTrue(d.describe().contains(icon(Icon.SoundOff)))
		SoundManager.playWithResId(Cst.pianoId)
		assertTrue(pool.wasResourcePlayed(Cst.pianoId))
	}

	@Test
	fun j11_ctrlCACTogglesThePreset() {
		toMainMenu()
		val before = d.root.activeScreen
		// Presses Ctrl+C, Ctrl+A and Ctrl+C in that order.
		for (c in "cac") d.press(c.toString(), ctrl = true)
		assertEquals("MainMenu", d.screenName)
		// The screen name is the same but the object is new, so the menu was rebuilt.
		assertTrue(d.root.activeScreen !== before)
		assertTrue(shows("Atelier Plume"))
		val p = prefs("user_0_prefs")
		assertEquals(UserPreConfig.CoeurACorps.name, p.getString("user_pre_config", null))
		assertEquals(25878786L, p.getLong("user_options", 0L))
		assertEquals("Azerty", p.getString("user_keyboard_layout", null))
		assertEquals(Language.French, Language.current)
		// After the switch, the preset's single set is the only one loaded.
		assertEquals(listOf("coeur_a_corps"), d.root.setManager.allScores.map { it.set.name })
		// The same keys go back to the standard preferences.
		for (c in "cac") d.press(c.toString(), ctrl = true)
		assertEquals(UserPreConfig.Standard.name, p.getString("user_pre_config", null))
		assertEquals(0L, p.getLong("user_options", 0L))
		assertEquals(Language.English, Language.current)
	}

	@Test
	fun j12_helpPagesAndReportAConcern() {
		toMainMenu()
		d.tap(icon(Icon.Help))
		assertEquals("HelpMain", d.screenName)
		// All four topic titles must appear on the help index.
		for (topic in listOf(R.string.help_touch_typing, R.string.help_lessons_sets, R.string.help_scores, R.string.help_options_shortcuts))
			assertTrue(shows(app.getString(topic)))
		// The last help icon in reading order is the last topic's.
		d.tap(icon(Icon.Help))
		assertEquals("Help", d.screenName)
		// The expected text is the English asset rendered by Html.fromHtml in legacy mode, so the
		// TextView must match it exactly, whitespace included.
		val html = app.assets.open("en/htmls/options_shortcuts.html").bufferedReader().readText()
		val page = d.activity.findViewById<TextView>(android.R.id.text1)!!
		assertEquals(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString(), page.text.toString())
		d.press("Enter")
		assertEquals("HelpMain", d.screenName)
		d.tap(app.getString(R.string.report_a_concern))
		// nextStartedActivity pops the oldest intent that Robolectric recorded as started.
		val chooser = shadowOf(d.activity).nextStartedActivity
		assertEquals(Intent.ACTION_CHOOSER, chooser.action)
		// The typed getParcelableExtra(String) overload is deprecated on newer APIs, hence the
		// suppression.
		@Suppress("DEPRECATION")
		val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
		assertEquals(Intent.ACTION_SEND, mail.action)
		assertEquals(app.getString(R.string.report_a_concern), mail.getStringExtra(Intent.EXTRA_SUBJECT))
		// After the report is sent, the app shows the main menu.
		assertEquals("MainMenu", d.screenName)
	}

	@Test
	fun j13_buyScreenOpensTheStoreAndUnlocksNothing() {
		toMainMenu()
		// The buy cart must be held.
		d.tap(icon(Icon.BuyCart))
		assertEquals("MainMenu", d.screenName)
		// Held 1.3 s, since the plain tap above left the menu open.
		d.tap(icon(Icon.BuyCart), 1.3f)
		// Frames are drawn so that the purchase screen can open.
		d.wait(0.3f)
		assertEquals("InAppPurchase", d.screenName)
		assertTrue(shows(app.getString(R.string.purchase_to_continue)))
		d.tap("[google_play:0]")
		val store = shadowOf(d.activity).nextStartedActivity
		assertEquals(Intent.ACTION_VIEW, store.action)
		assertEquals("market://details?id=com.wellaren.animaltyping", store.dataString)
		assertEquals("MainMenu", d.screenName)
		// Opening the store changes no unlock state: lesson 4 of the standard set stays inactive
		// and the cart is still offered.
		assertFalse(LessonSet.allUnlocked)
		assertFalse(d.root.setManager.allScores.single { it.set.isStandardLesson }.set.getIsActive(4))
		assertTrue(d.describe().contains(icon(Icon.BuyCart)))
	}
}
