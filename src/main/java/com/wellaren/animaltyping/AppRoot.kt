/*
 * Keeps the app in step with the current user's Prefs: language, CharStats, KeyboardStruct,
 * SetManager, theme, fonts, sounds, session and the back-screen animal. Options are an in-memory
 * Long bit set; each mutator updates it, saves the Option.toSaveAsPrefs bits to prefs, then runs
 * the handlers for the flags in its mask. Assigning prefs of another user re-syncs everything.
 * Lesson loading builds a Lesson from the SetManager's current scores before showing the back
 * screen.
 */
package com.wellaren.animaltyping

import com.wellaren.animaltyping.animal.AnimalKind
import com.wellaren.animaltyping.keyboard.KeyboardStruct
import com.wellaren.animaltyping.lesson.Lesson
import com.wellaren.animaltyping.screens.BackScreen
import com.wellaren.animaltyping.screens.SelectUser
import com.wellaren.animaltyping.screens.Welcome
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.animaltyping.user.CharStats
import com.wellaren.animaltyping.user.Option
import com.wellaren.animaltyping.user.Prefs
import com.wellaren.animaltyping.user.Scores
import com.wellaren.animaltyping.user.SetManager
import com.wellaren.animaltyping.user.Theme
import com.wellaren.animaltyping.user.Users
import com.wellaren.coqlib.CoqActivity
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.SoundManager
import com.wellaren.coqlib.graph.FontManager
import com.wellaren.coqlib.maths.containsFlag
import com.wellaren.coqlib.nodes.AppRootBase
import com.wellaren.coqlib.nodes.PopMessage
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.printwarning

class AppRoot(activity: CoqActivity): AppRootBase(activity) {
	/**
	 * A Prefs with the same userId is ignored with a warning, even if it is another object; only a
	 * new userId is stored and triggers a full resync with newUser = true.
	 */
	var prefs: Prefs = Users.initAndGetLastUserPrefs(ctx)
		set(prefs0) {
			if (field.userId == prefs0.userId) {
				printwarning("Changing for same userId ${prefs0.userId}.")
				return
			}
			field = prefs0
			syncAppWithAllUserPrefs(newUser = true)
		}

	// ---------- PROPERTIES AND FIELDS ---------
	private val openingScreen: Class<out Screen> = Welcome::class.java
	var lesson:	Lesson?	= null; private set
	/**
	 * Starts as a copy of prefs.options; afterwards this field is read by containsOption, and
	 * prefs only receives its saveable bits.
	 */
	private var options: Long = prefs.options

	var charStats: CharStats
		private set
	val keyboardStruct: KeyboardStruct
	var setManager: SetManager
		private set
	val backScreen: BackScreen
	// ------------------------------------------

	init{
		// The language is set and old data migrated before CharStats is built, because CharStats
		// is constructed with Language.current.
		Language.current = prefs.language ?: Language.systemLanguage
		versionUpdate()
		charStats = CharStats(prefs.userId, Language.current, ctx)
		keyboardStruct = KeyboardStruct(prefs, ctx)
		setManager = SetManager(prefs, prefs.userId, containsOption(Option.easyKidMode), keyboardStruct.layout, ctx)
		backScreen = BackScreen(this)
		// Must run after BackScreen exists, since theme and animal syncing go through
		// backScreen.cylinder.
		syncStructDiverses()
		// Passing options itself as the mask runs the handlers for every flag currently set,
		// without writing prefs back; cleared flags trigger no handler here.
		syncAppWithChangedOptions(options, setUser = false)
	}

	/**
	 * The infix and binds tighter than !=, so this is true when any bit of option is set: option
	 * 0b110 with options 0b100 gives true.
	 */
	fun containsOption(option: Long): Boolean	= option and options != 0L

	// ---------- ALGORITHMS --------------
	override fun getOpeningScreen() = openingScreen

	// Change options, then sync the app with the changed ones.
	fun addOption(toAdd: Long)		{
		// The whole toAdd mask is reported as changed, even bits already set, so their handlers
		// run again.
		options = options or toAdd
		syncAppWithChangedOptions(toAdd)
	}
	fun removeOption(toRemove: Long) {
		options = options and toRemove.inv()
		syncAppWithChangedOptions(toRemove)
	}
	fun toggleOption(toToggle: Long)	{
		options = options xor toToggle
		syncAppWithChangedOptions(toToggle)
	}

	/**
	 * A bit in both masks ends up cleared because the removal is applied last: options 0b001,
	 * toAdd 0b110 and toRemove 0b010 give 0b101.
	 */
	fun addRemoveOption(toAdd: Long, toRemove: Long) {
		options = (options or toAdd) and toRemove.inv()
		syncAppWithChangedOptions(toAdd or toRemove)
	}

	// Set or clear options and react.
	fun setOption(toSet: Long, isOn: Boolean)	{
		options = if (isOn) options or toSet else options and toSet.inv()
		syncAppWithChangedOptions(toSet)
	}

	// Apply the theme to the cylinder, the background color and the lesson.
	fun setToTheme(theme: Theme) {
		backScreen.cylinder.updateToTheme(theme)
		val color = theme.getBackgroundColor(ctx)
		smR.setPos(color[0])
		smG.setPos(color[1])
		smB.setPos(color[2])
		lesson?.updateToTheme()
	}

	// Sync everything with the current user prefs.
	fun syncAppWithAllUserPrefs(newUser: Boolean) {
		// The running lesson is ended before the structures it was built from are replaced.
		terminateLesson()
		val prevLanguage = Language.current
		Language.current = prefs.language ?: Language.systemLanguage
		versionUpdate()
		// Computed before options is overwritten: old 0b101 and new 0b011 give 0b110, the flags
		// whose state differs.
		val changingOptions = options xor prefs.options
		options = prefs.options
		// The layout is read before and after syncAllWith, so a layout change alone is enough to
		// rebuild the SetManager.
		val layout	= keyboardStruct.layout
		keyboardStruct.syncAllWith(prefs, ctx)
		val layout0 = keyboardStruct.layout
		if (prevLanguage != Language.current || newUser) {
			charStats = CharStats(prefs.userId, Language.current, ctx)
		}
		// Built after options was replaced, so easyKidMode here reflects the new prefs.
		if (prevLanguage != Language.current || newUser || layout != layout0) {
			setManager = SetManager(prefs, prefs.userId, containsOption(Option.easyKidMode), layout0, ctx)
		}
		syncStructDiverses()
		syncAppWithChangedOptions(changingOptions, setUser = false)
	}

	fun reloadSetManager() {
		setManager = SetManager(prefs, prefs.userId, containsOption(Option.easyKidMode), keyboardStruct.layout, ctx)
	}

	private fun versionUpdate() {
		val lastVersion = prefs.lastSeenVersion
		// The version is raised before migrating, and scores are moved only from versions below 8,
		// imported for each language before being deleted: 5 migrates, 10 only gets the bump.
		if (lastVersion >= 16) return
		prefs.lastSeenVersion = 16
		if (lastVersion < 8) { // Migrate the old score data.
			for (language in Language.values()) {
				Scores.importOldData(prefs.userId, language, ctx)
				Scores.deleteOldData(prefs.userId, language, ctx)
			}
		}
	}

	// Sync application structures like DisplChar that depend on multiple prefs and struct.
	private fun syncStructDiverses() {
		setToTheme(prefs.theme)
		DisplChar.updateDefaultsWith(prefs, keyboardStruct, ctx)
		FontManager.setCurrent(prefs.fontResId, ctx)
		// Without saved volumes, all volumes fall back to the defaults.
		prefs.soundVolumes?.let { SoundManager.setAllVolumes(it) } ?: SoundManager.setAllVolumesToDefault()
		Session.reset(prefs.sessionTimeSec)
		backScreen.cylinder.animal.fixToKind(prefs.animalKindId?.let { AnimalKind.animalWithId(it) })
		backScreen.cylinder.animal.checkOrientationWithCurrentLanguage()
	}

	// What to do when options have changed.
	private fun syncAppWithChangedOptions(changed: Long, setUser: Boolean = true) {
		// Only the low 32 bits are saved. Higher bits such as Option.shouldHideKeyboard stay in
		// memory only.
		if (setUser) prefs.options = options and Option.toSaveAsPrefs
		if (!Option.toCheckOptions.containsFlag(changed)) return // none of the handled options changed
		changed.containsFlag(Option.fullScreen)
		// Handlers read the current state through containsOption, not the direction of the change.
		if (changed.containsFlag(Option.mute)) SoundManager.setMute(containsOption(Option.mute))
		if (changed.containsFlag(Option.checkKeyboardOptions)) backScreen.progrAndKeybRoot.checkDisplayed()
		if (changed.containsFlag(Option.hideAnimal)) backScreen.cylinder.animal.isHidden = containsOption(Option.hideAnimal)
		if (changed.containsFlag(Option.easyKidMode)) setManager.checkThatEasyStateIs(containsOption(Option.easyKidMode))
	}

	// Load the currently selected lesson, then go to the back screen.
	// On failure, show an error and leave the active screen unchanged.
	fun tryToLoadLessonAndGoBackScreen(isTest: Boolean) {
		// The previous lesson is ended even when loading then fails, which leaves lesson null.
		terminateLesson()
		val scores = setManager.currentScores ?: run {
			printerror("Lesson set not set.")
			PopMessage(R.string.error)
			return
		}
		// A missing lesson id does not abort loading; it falls back to 0 with a warning.
		val lessonOrStory = setManager.currentLessonId ?: run {
			printwarning("LessonId not set.")
			0
		}
		lesson = Lesson(this, scores, lessonOrStory, isTest)
		changeActiveScreen(backScreen)
	}

	fun terminateLesson()	{
		lesson?.terminate()
		lesson = null
	}

	override fun willSleep()	{
		backScreen.cylinder.animal.putToSleep()
	}

	override fun didResume(sleepingTimeSec: Float)	{
		// The user chooser appears only after sleeping longer than Cst.logOutTimeSec, with more
		// than two users, Option.dontAutoLogOut off, and not already on SelectUser.
		if (sleepingTimeSec > Cst.logOutTimeSec && Users.userCount > 2 && !containsOption(Option.dontAutoLogOut)
			&& activeScreen !is SelectUser) changeActiveScreenToNewOfClass(SelectUser::class.java)
		// The animal wakes on every resume, whether or not the screen changed.
		backScreen.cylinder.animal.wakeUpAndAnimate()
	}

	override fun willDrawFrame() {
		// Each frame, the animal is checked before the cylinder's own frame work runs.
		backScreen.cylinder.also { it.animal.check(); it.willDrawFrame() }
	}
}
