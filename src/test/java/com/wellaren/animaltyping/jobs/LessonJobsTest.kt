/*
 * Drives the app through AppDriver as the default user would: it presses keys, taps shown labels
 * or icon tiles, and types lesson text. It then checks the active screen's name, the shown strings
 * and tile descriptions, the stored prefs and the saved scores. Each test creates a new AppDriver,
 * either directly or through toSelectLesson. That assignment must come before any use of root,
 * scores or prefs, because these getters read d on every access. Because scores is looked up again
 * on each use, it follows whichever set manager is current, including the Korean one after a
 * language change.
 */
package com.wellaren.animaltyping.jobs

import android.content.Context
import com.wellaren.animaltyping.AppDriver
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.Session
import com.wellaren.animaltyping.branch
import com.wellaren.animaltyping.keyboard.KeyboardButton
import com.wellaren.animaltyping.lesson.Hangul
import com.wellaren.animaltyping.lesson.LessonResults
import com.wellaren.animaltyping.lesson.trimedOfExtraPoncts
import com.wellaren.animaltyping.user.CharStats
import com.wellaren.animaltyping.user.Prefs
import com.wellaren.animaltyping.user.Scores
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.nodes.StringSurface
import com.wellaren.coqlib.nodes.TiledSurface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs J14-J21 of jobs.md §1.3: lessons, from the list to the results, as the default user types them. */
@RunWith(RobolectricTestRunner::class)
class LessonJobsTest {
	/**
	 * lateinit: reading it before a test assigns it throws.
	 */
	private lateinit var d: AppDriver
	private val root get() = d.root
	/**
	 * Searched again on each access, so after a language change it returns that language's
	 * standard set.
	 */
	private val scores get() = root.setManager.allScores.first { it.set.isStandardLesson }
	/**
	 * These tests read and write only the prefs file of user id 0.
	 */
	private val prefs get() = d.activity.getSharedPreferences(Prefs.getUserPrefsName(0), Context.MODE_PRIVATE)
	private fun str(id: Int) = d.activity.getString(id)
	/**
	 * Matches how the driver describes a tile, as its sheet name and the icon's ordinal.
	 */
	private fun icon(i: Icon) = "[icons:${i.ordinal}]"
	/**
	 * Counts exact matches among the shown strings, so one extra letter on screen raises the count
	 * by one.
	 */
	private fun count(s: String) = d.strings.count { it == s }

	/** Title, the default user's disk, then the standard set's button of the main menu. */
	private fun toSelectLesson() {
		d = AppDriver()
		d.press("Enter")
		d.wait(0.5f)
		d.tap(icon(Icon.User))
		d.tap(scores.set.displayName)
	}

	private fun startLesson(id: Int) {
		toSelectLesson()
		// Lessons are tapped by their shown name, so the id selects a label rather than a
		// position.
		d.tap(scores.set.getName(id))
	}

	/** The text that the running lesson expects, as its TypesManager trims it for the keyboard type. */
	private fun lessonText(): String {
		val lesson = root.lesson!!
		// Loaded again on each call, so the Korean test's two calls read the same Korean lesson.
		val content = lesson.scores.set.getLessonContent(lesson.lessonId, d.activity)
		return String(content.toCharArray().trimedOfExtraPoncts(root.keyboardStruct.typingKeyboardType))
	}

	@Test
	fun j14_pickAndStartALesson() {
		toSelectLesson()
		assertTrue("no lesson loaded: the back button leads to the menu", str(R.string.menu) in d.strings)
		d.tap(scores.set.getName(1))
		assertEquals("BackScreen", d.screenName)
		assertEquals(1, root.lesson!!.lessonId)
		assertTrue(scores.set.getName(1) in d.strings)
		// Starting a lesson stores its set id and lesson id as the user's last lesson.
		assertEquals(scores.set.setId, prefs.getString("user_last_lesson_set", null))
		assertEquals(1, prefs.getInt("user_last_lesson_id", -1))
	}

	/** A stored result of the first lesson, as Lesson.terminate submits it: 70 types in 30 s, perfect. */
	private fun storeAResultOfTheFirstLesson() =
		scores.submitLessonResults(0, LessonResults(30_000, 28_000, 70, IntArray(70) { 400 * it }, true, false, null, null))

	@Test
	fun j15_browseALessonsHistoryOfResults() {
		toSelectLesson()
		// Stored before the Plot tap, so the results screen has a history to show.
		val ls = storeAResultOfTheFirstLesson()
		d.tap(icon(Icon.Plot))
		assertEquals("ResultsDisplay", d.screenName)
		assertTrue(d.strings.containsAll(listOf(scores.set.displayName, scores.set.getName(0))))
		// Each digit is its own tile, joined by spaces: a best of 42 gives "[digits_black:4]
		// [digits_black:2]".
		assertTrue("best score shown", ls.bestWpm.toString().map { "[digits_black:$it]" }.joinToString(" ") in d.describe())
		// Left from lesson 0 goes to the last lesson.
		d.press("Left")
		val last = scores.set.size - 1
		assertTrue("browsing wraps to the last lesson", scores.set.getName(last) in d.strings)
		d.tap(icon(Icon.Play))
		assertEquals("the lite build keeps the last lesson locked", "ResultsDisplay", d.screenName)
		// From the last lesson, two Rights go to 0 and then 1, so Play starts lesson 1.
		d.press("Right")
		d.press("Right")
		d.tap(icon(Icon.Play))
		assertEquals("BackScreen", d.screenName)
		assertEquals(1, root.lesson!!.lessonId)
	}

	@Test
	fun j16_typeALessonWithAnErrorToItsEnd() {
		startLesson(0)
		val text = lessonText()
		// If the text used all 26 letters, first would throw here.
		val wrong = ('a'..'z').first { it !in text }
		val shownWrong = count(wrong.toString())
		// For a 200-character text, part is 130: 5 characters, a wrong key, Backspace, then
		// characters 5 to 129, and later the rest.
		val part = (text.length * 0.65).toInt()
		d.type(text.substring(0, 5), 0f)
		d.type(wrong.toString())
		// The wrong letter adds one shown string, and Backspace removes it again.
		assertEquals("the wrong key shows in red", shownWrong + 1, count(wrong.toString()))
		d.press("Backspace")
		assertEquals(shownWrong, count(wrong.toString()))
		d.type(text.substring(5, part), 0f)
		d.wait(0.3f)
		assertTrue("a hardware-keyboard user is told not to look at the keyboard from 60%",
			str(R.string.message_dont_look_keyboard) in d.strings)
		assertTrue(root.prefs.options and 1048576L != 0L)
		d.type(text.substring(part), 0f)
		d.wait(0.2f)
		assertEquals("ResultsLessonEnded", d.screenName)
		val ls = root.lesson!!.lessonScore!!
		assertFalse(ls.perfect)
		// A run with an error still adds one entry to lesson 0's history.
		assertEquals(1, scores.getHistoryOf(0).first.size)
		assertNotNull(Scores.tryToGetFileContentFor(0, scores.set.language, "char_stats.json", d.activity))
	}

	@Test
	fun j16_aKeyPairHintStopsBlinkingWithTheKeyboard() {
		startLesson(0)
		val keyboard = root.backScreen.progrAndKeybRoot.keyboard!!
		// The keys whose label surface is e or q.
		val pair = branch(keyboard).filterIsInstance<KeyboardButton>()
			.filter { key -> branch(key).any { it is StringSurface && it.tex.name in setOf("e", "q") } }.toList()
		// A key counts as emphasized while one of its tiled surfaces has piu.j equal to 1f.
		fun emphasized() = pair.count { key -> branch(key).any { it is TiledSurface && it.piu.j == 1f } }
		d.wait(1.5f) // the lesson has shown its first key
		keyboard.updateHelpers('ê', 'e' to 'q', null, true) // no key gives ê: e and q blink in turn
		assertEquals(1, emphasized())
		d.wait(1f)
		// Waits at most 100 × 0.02 s = 2 s until neither key is emphasized, so the close happens
		// in an off phase.
		repeat(100) { if (emphasized() > 0) d.wait(0.02f) }
		keyboard.close() // while both keys are off
		// For 2.5 s after the close, neither key may turn on again.
		repeat(25) { d.wait(0.1f); assertEquals(0, emphasized()) }
	}

	@Test
	fun j16_eachJamoOfAKoreanSyllableCounts() {
		d = AppDriver()
		// Set and synced before Enter, so the lesson sets that load are Korean.
		root.prefs.language = Language.Korean
		root.syncAppWithAllUserPrefs(false)
		d.press("Enter")
		d.wait(0.5f)
		d.tap(icon(Icon.User))
		d.tap(scores.set.displayName)
		d.tap(scores.set.getName(0))
		// Each character is replaced by its Hangul(it).long form before typing.
		d.type(lessonText().map { Hangul(it).long }.joinToString(""), 0f)
		d.wait(0.5f)
		assertEquals("ResultsLessonEnded", d.screenName)
		val typedM = lessonText().count { it in "ㅁ마머미" } // ㅁ alone and as the first jamo of 마, 머, 미
		// second holds the stored count for ㅁ; a missing entry gives null, and the assertion
		// fails.
		assertEquals(typedM, CharStats.loadUserStringStats(0, Language.Korean, "char_stats.json", d.activity)["ㅁ"]?.second)
	}

	@Test
	fun j20_finishALessonAndReadTheResults() {
		startLesson(0)
		d.type(lessonText(), 0f)
		d.wait(2.5f)
		assertEquals("ResultsLessonEnded", d.screenName)
		val ls = root.lesson!!.lessonScore!!
		assertTrue(ls.perfect)
		// accuracy may be negative; for example, realWpm 40 and accuracy -3 give a wpm of 37.
		assertEquals(ls.wpm, ls.realWpm + ls.accuracy)
		assertTrue(d.strings.containsAll(listOf(str(R.string.speed), str(R.string.accuracy), scores.set.getName(0))))
		fun tiles(sheet: String, n: Int) = n.toString().map { "[$sheet:$it]" }.joinToString(" ")
		val accuracySheet = if (ls.accuracy < 0) "digits_red" else "digits_green"
		// With those numbers the expected description is the tiles of 40, then [digits:12],
		// [digits_red:3], [digits:17] and the tiles of 37.
		val shown = "${tiles("digits_black", ls.realWpm)} [digits:12] ${tiles(accuracySheet, Math.abs(ls.accuracy))} [digits:17] ${tiles("digits_black", ls.wpm)}"
		// The numbers count up to their values.
		repeat(20) { if (shown !in d.describe()) d.wait(0.25f) }
		assertTrue("speed + accuracy = score shown: $shown in ${d.describe()}", shown in d.describe())
		// A new Scores reads from disk, which shows the best score was saved and not only held in
		// memory.
		val stored = Scores(scores.set, 0, false, false, d.activity)
		assertEquals(ls.wpm, stored.bestWpmOf(0))
		d.press("Enter")
		assertEquals("BackScreen", d.screenName)
		// With more than 2 stars Enter opens lesson 1; otherwise it restarts lesson 0.
		assertEquals("Enter goes on when the next lesson is recommended, else redoes", if (ls.stars > 2) 1 else 0, root.lesson!!.lessonId)
	}

	@Test
	fun j17_moveBetweenLessonsWithTheShortcuts() {
		startLesson(0)
		d.press("p", ctrl = true)
		assertEquals("no lesson before the first", 0, root.lesson!!.lessonId)
		// From lesson 0, four presses stop at id 3.
		repeat(4) { d.press("n", ctrl = true) }
		assertEquals("the lite build stops at the 4th lesson", 3, root.lesson!!.lessonId)
		d.press("p", ctrl = true)
		assertEquals(2, root.lesson!!.lessonId)
		assertEquals(2, prefs.getInt("user_last_lesson_id", -1))
		assertTrue(scores.set.getName(2) in d.strings)
		val lesson = root.lesson
		d.press("r", ctrl = true)
		// Ctrl+R replaces the Lesson object but keeps its id.
		assertNotSame(lesson, root.lesson)
		assertEquals(2, root.lesson!!.lessonId)
		d.press("g", ctrl = true)
		assertEquals("Mean", prefs.getString("user_ghost", null))
		d.press("b", ctrl = true)
		assertEquals("Letter", prefs.getString("user_bubble", null))
		d.press("k", ctrl = true)
		assertTrue(prefs.getLong("user_options", 0L) and 32L != 0L)
		assertFalse("the progress bar replaces the keyboard", root.backScreen.progrAndKeybRoot.showingKeyboard)
		d.press("l", ctrl = true)
		assertEquals("SelectLesson", d.screenName)
		assertTrue(str(R.string.continue_) in d.strings)
		d.press("Escape")
		assertEquals("BackScreen", d.screenName)
		assertEquals(2, root.lesson!!.lessonId)
	}

	@Test
	fun j18_pauseALessonAndChangeItsSettings() {
		startLesson(0)
		// Typing three characters puts the lesson under way, so assertSame below shows the pause
		// resumes it rather than restarting it.
		d.type(lessonText().take(3), 0f)
		val lesson = root.lesson
		d.press("Escape")
		assertEquals("PauseWithOptions", d.screenName)
		d.tap(icon(Icon.GhostGoal))
		assertEquals("Mean", prefs.getString("user_ghost", null))
		assertTrue(icon(Icon.GhostMean) in d.describe())
		d.tap(icon(Icon.BubbleOff))
		assertEquals("Letter", prefs.getString("user_bubble", null))
		d.tap(icon(Icon.ShowKeyboard))
		assertTrue(prefs.getLong("user_options", 0L) and 32L != 0L)
		d.press("Enter")
		assertEquals("BackScreen", d.screenName)
		assertSame("the same lesson goes on", lesson, root.lesson)
		assertFalse(root.backScreen.progrAndKeybRoot.showingKeyboard)
	}

	@Test
	fun j19_resetTheCurrentLessonsScores() {
		startLesson(0)
		storeAResultOfTheFirstLesson()
		d.press("Escape")
		d.tap(icon(Icon.Garbage))
		assertEquals("ResetCurrentLessonData", d.screenName)
		d.press("Escape")
		assertEquals("cancel keeps the scores", 1, scores.getHistoryOf(0).first.size)
		// This tap reopens the confirmation; the next one, held for 2.3 s, confirms and returns to
		// the pause screen.
		d.tap(icon(Icon.Garbage))
		d.tap(icon(Icon.Garbage), 2.3f)
		assertEquals("PauseWithOptions", d.screenName)
		assertTrue(scores.getHistoryOf(0).first.isEmpty())
		// Read again from disk, the best score of lesson 0 is back to 0.
		assertEquals(0, Scores(scores.set, 0, false, false, d.activity).bestWpmOf(0))
	}

	@Test
	fun j21_aTimedSessionEndsInABreak() {
		startLesson(0)
		// Stands for the user's session length (10 min at least, J27), so that typing one lesson passes it.
		Session.reset(1f)
		d.type(lessonText(), 0f)
		d.wait(2.5f)
		assertEquals("ResultsLessonEnded", d.screenName)
		assertTrue(str(R.string.message_session_ended2) in d.strings)
		assertTrue("log out replaces the lesson buttons", icon(Icon.LogOut) in d.describe() && icon(Icon.Redo) !in d.describe())
		d.press("Escape")
		assertEquals("MainMenu", d.screenName)
		// Continue after the session break stays on the main menu, with no lesson loaded.
		d.tap(str(R.string.continue_))
		assertEquals("MainMenu", d.screenName)
		assertNull(root.lesson)
		d.tap(scores.set.displayName)
		// Tapping a lesson name now stays on SelectLesson, and no lesson starts.
		d.tap(scores.set.getName(1))
		assertEquals("SelectLesson", d.screenName)
	}
}
