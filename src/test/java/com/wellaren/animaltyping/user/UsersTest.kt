package com.wellaren.animaltyping.user

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.MainActivity
import com.wellaren.animaltyping.R
import com.wellaren.coqlib.Language
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UsersTest {
	private lateinit var activity: MainActivity

	@Before
	fun startApp() {
		activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
	}

	@Test
	fun namesAreCheckedAndTheLastUserIsRemembered() {
		// The start found the lesson sets of the language.
		assertTrue((activity.root as AppRoot).setManager.allScores.any { it.set.isStandardLesson })
		// The default user cannot be renamed.
		assertEquals(true to R.string.error, Users.loadUserPrefs(0, activity).tryToChangeNameAndSave("Zed", activity))

		val ann = Users.loadUserPrefs(1, activity)
		assertEquals(false to R.string.error_empty, ann.tryToChangeNameAndSave(" \t", activity))
		assertEquals(true to R.string.save_done, ann.tryToChangeNameAndSave("Ann", activity))
		assertFalse(ann.asNew)
		val bob = Users.loadUserPrefs(2, activity)
		// Whitespace is stripped before the duplicate check.
		assertEquals(false to R.string.error_user_exists, bob.tryToChangeNameAndSave("A nn", activity))
		assertEquals(true to R.string.save_done, bob.tryToChangeNameAndSave("Bob", activity))

		// The next start opens with the user chosen last.
		assertEquals(2, Users.initAndGetLastUserPrefs(activity).userId)
		assertEquals("Ann", Users.userNamesTex[1]?.name)
	}

	@Test
	fun removedUserLosesNameAndScores() {
		val eve = Users.loadUserPrefs(3, activity)
		eve.tryToChangeNameAndSave("Eve", activity)
		Scores.writeFileContent("{}", 3, Language.English, "scores_en_standard_A.json", activity)

		Users.removeUser(3, activity)
		assertNull(Users.userNamesTex[3])
		assertNull(Scores.tryToGetFileContentFor(3, Language.English, "scores_en_standard_A.json", activity))
		// The removed user was the last one chosen: the next start falls back to user 0.
		assertEquals(0, Users.initAndGetLastUserPrefs(activity).userId)
		assertEquals(true, Users.loadUserPrefs(3, activity).asNew)
	}
}
