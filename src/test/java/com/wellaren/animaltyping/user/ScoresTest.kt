/*
 * Tests per-user score storage for one lesson set. Results go in through
 * Scores.submitLessonResults and are read back by building a fresh Scores for the same user and
 * set, which shows they were persisted and not only held in memory. loadStandardSet fixes
 * Language.current to English and loads the standard Qwerty set before each test. The results
 * helper spreads the per-type times evenly, so 100 types in 30 000 ms give 300, 600, … 30 000.
 */
package com.wellaren.animaltyping.user

import android.content.Context
import com.wellaren.animaltyping.keyboard.GeneralLayout
import com.wellaren.animaltyping.lesson.LessonResults
import com.wellaren.animaltyping.lesson.LessonSet
import com.wellaren.coqlib.Language
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScoresTest {
	private lateinit var ctx: Context
	private lateinit var set: LessonSet

	@Before
	fun loadStandardSet() {
		ctx = RuntimeEnvironment.getApplication()
		Language.current = Language.English
		// first() takes the set returned for the standard id; an empty result would throw here.
		set = LessonSet.getLessonSets(setOf("standard"), null, UserPreConfig.Standard, GeneralLayout.Qwerty, ctx).first()
	}

	/** typeCount types done in elapsedMS, or realMS without the bonuses and penalties. */
	private fun results(typeCount: Int, elapsedMS: Int, realMS: Int, perfect: Boolean = false, ghostMS: Int? = null) =
		LessonResults(elapsedMS, realMS, typeCount, IntArray(typeCount) { (it + 1) * elapsedMS / typeCount },
			perfect, false, null, ghostMS)

	@Test
	fun finishedLessonIsStoredAndReadBackPerUserAndSet() {
		// 100 types: 30 s give a score of 40 wpm, the real 40 s a speed of 30.
		val first = results(100, 30_000, 40_000, perfect = true, ghostMS = 35_000)
		// 100 types make 20 words; over 0.5 min that is 40 wpm, and over the real 40 s it is 30.
		val ls = Scores(set, 1, false, false, ctx).submitLessonResults(0, first)
		assertEquals(30, ls.realWpm)
		// accuracy is 10 here and −4 below, which equals wpm minus realWpm in both runs: 40−30 and
		// 20−24.
		assertEquals(10, ls.accuracy)
		assertEquals(40, ls.wpm)
		assertTrue(ls.isNewHighScore)
		// The 30 s run beat the 35 s ghost; the 60 s run below does not.
		assertEquals(true, ls.didWin)

		// A slower run keeps the best but lowers the mean.
		val second = Scores(set, 1, false, false, ctx).submitLessonResults(0, results(100, 60_000, 50_000, ghostMS = 35_000))
		assertFalse(second.isNewHighScore)
		assertEquals(-4, second.accuracy)
		assertEquals(40, second.bestWpm)
		assertEquals(30, second.meanWpm)
		assertEquals(false, second.didWin)

		val reloaded = Scores(set, 1, false, false, ctx)
		assertEquals(40, reloaded.bestWpmOf(0))
		// Each history list is in run order: real speeds, scores, then wins.
		assertEquals(Triple(listOf(30f, 24f), listOf(40f, 20f), listOf(true, false)), reloaded.getHistoryOf(0))
		assertTrue(reloaded.successsesOf(0).perfect)
		// The stored best ghost is the first run's per-type times, 300 ms apart.
		assertArrayEquals(first.times, reloaded.getMeanAndBestGhostsOf(0).second)

		// Another user has nothing of their own but can race the first user's best ghost.
		val other = Scores(set, 2, false, false, ctx)
		assertEquals(0, other.bestWpmOf(0))
		assertTrue(other.getHistoryOf(0).first.isEmpty())
		// User 2 reads user 1's best ghost by passing 1 as the second argument.
		assertArrayEquals(first.times, other.getBestGhostsOf(0, 1))
	}

	@Test
	fun starsFollowTheGoalAndMakeTheCompletion() {
		val scores = Scores(set, 1, false, false, ctx)
		// null before any lesson has been submitted.
		assertNull(scores.completionPercentage())
		// Lessons before the first one are taken as passed.
		assertTrue(scores.passedLevelOf(-1) > 0)
		// goal × 10 types in 120 s score exactly the goal; ten times slower earns nothing and twice
		// as fast is platinum.
		assertEquals(3, scores.submitLessonResults(1, results(scores.goalOf(1) * 10, 120_000, 120_000)).stars)
		assertEquals(0, scores.submitLessonResults(2, results(scores.goalOf(2) * 10, 1_200_000, 1_200_000)).stars)
		assertEquals(4, scores.submitLessonResults(3, results(scores.goalOf(3) * 20, 120_000, 120_000)).stars)
		assertEquals(3, scores.passedLevelOf(1))
		assertEquals(0, scores.passedLevelOf(2))
		// 3 + 0 + 4 stars.
		assertEquals(7, scores.totalStars())
		// 200 / set.size is 100 × 2 / set.size, which matches the two lessons that earned stars.
		assertEquals(200 / set.size, scores.completionPercentage())
	}

	@Test
	fun resetsClearScoresButKeepCharStats() {
		// Char stats are written first, so the test can show that both resets leave them in place.
		Scores.writeFileContent("{}", 1, Language.English, "char_stats.json", ctx)
		val scores = Scores(set, 1, false, false, ctx)
		scores.submitLessonResults(0, results(100, 30_000, 30_000))
		scores.submitLessonResults(1, results(100, 30_000, 30_000))
		// Clears lesson 0 only; lesson 1's 40 wpm (100 types in 30 s) is kept.
		scores.clearDataOf(0)
		assertEquals(0, Scores(set, 1, false, false, ctx).bestWpmOf(0))
		assertEquals(40, Scores(set, 1, false, false, ctx).bestWpmOf(1))

		Scores.clearAllLessonSetDataForUser(1, ctx)
		assertEquals(0, Scores(set, 1, false, false, ctx).bestWpmOf(1))
		assertEquals("{}", Scores.tryToGetFileContentFor(1, Language.English, "char_stats.json", ctx))
	}

	@Test
	fun oldFlatFilesAreImportedThenDeleted() {
		val old = File(ctx.filesDir, "3_fr_char_stats.json").apply { writeText("old") }
		// Import has to come before delete, because deleting first would remove the only copy.
		Scores.importOldData(3, Language.French, ctx)
		Scores.deleteOldData(3, Language.French, ctx)
		assertEquals("old", Scores.tryToGetFileContentFor(3, Language.French, "char_stats.json", ctx))
		assertFalse(old.exists())
	}

	@Test
	fun liteBuildLocksLessonsPastTheFourth() {
		// In this build, lessons 0 to 3 are active and lesson 4 is locked, with the placeholder
		// text as its content.
		assertFalse(LessonSet.allUnlocked)
		assertTrue(set.getIsActive(3))
		assertFalse(set.getIsActive(4))
		assertEquals("Loading inactive lesson !?", set.getLessonContent(4, ctx))
	}
}
