/*
 * Runs one typing lesson: the constructor builds a language-specific types manager from the lesson
 * content, plus the displayer, ghost manager and accountant. Each keystroke then goes through
 * submitChar, which checks it with the types manager, records it in the accountant and draws it on
 * the typed line. A 40 ms timer meanwhile feeds the reference and ghost lines. Errors are shared
 * state: the accountant's error count decides whether later keys are accepted and what the help
 * keyboard shows. terminate must end the lesson; it submits scores only when the types manager has
 * finished.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.BuildConfig
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.lite.R
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.animaltyping.text.toSpeech
import com.wellaren.animaltyping.user.Bubble
import com.wellaren.animaltyping.user.Option
import com.wellaren.animaltyping.user.Scores
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.SoundManager
import com.wellaren.coqlib.graph.scheduleAtFixedRateGL
import com.wellaren.coqlib.graph.scheduleGL
import com.wellaren.coqlib.nodes.PopMessage
import com.wellaren.coqlib.printdebug
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.printwarning
import com.wellaren.coqlib.toNormalized
import java.util.Timer

class Lesson(
    private val root: AppRoot,
    val scores: Scores,
    val lessonId: Int,
    val isTest: Boolean)  {

    val asKid: Boolean = scores.set.asKid
    private val hideTypedLetters = root.containsOption(Option.hideTypedLetters)
    private val lessDistractions = root.containsOption(Option.lessDistractions)
    /**
     * The always-show option only takes effect for kid sets.
     */
    private val alwaysShowKeyboard = root.containsOption(Option.alwaysShowHelpKeyboard) && asKid
    /**
     * Per normalized character: 1 or 2 after that many good types, then -1 once its key has been
     * hidden.
     */
    private val countOfChar = mutableMapOf<Char, Int>()

    private val pkr = root.backScreen.progrAndKeybRoot

    private val typesManager: TypesManager
    private val displayer: TypedDisplayer
    private val ghostManager: GhostManager
    private val accountant: Accountant

    private val refGhostTimer: Timer

    var isTerminated: Boolean = false
        private set

    init { // INIT

        // Cleared at start so a keyboard hidden in an earlier lesson is shown again; terminate
        // clears it too.
        root.removeOption(Option.shouldHideKeyboard)

        val set = scores.set

        val id = lessonId
        val name = set.getName(id)
        val caseSensitive = set.getCaseSensitive(id)
        val keyb = root.keyboardStruct
        // terminate resets this to false.
        keyb.useFullKeyboard =
            root.containsOption(Option.wasUsingHardwareKeyboard) ||
            set.getNeedFullKeyboard(id)
        val type = keyb.typingKeyboardType
        val charStats = root.charStats
        val bckScr = root.backScreen

        // Tests do not overwrite the last lesson played.
        if (!isTest) root.prefs.lastLessonId = lessonId
        DisplChar.updateDefaultsWith(root.prefs, keyb, root.ctx)

        val content = set.getLessonContent(id, root.ctx)
        // Korean takes neither keyboard type nor case sensitivity, and Vietnamese and Arabic
        // ignore case sensitivity; any other language uses the default manager.
        typesManager =
            when (set.language) {

                Language.Japanese ->
                    TypesManagerJapanese(content, root, charStats, type, caseSensitive)

                Language.Korean ->
                    TypesManagerKorean(content, charStats)

                Language.Vietnamese ->
                    TypesManagerVietnamese(content, charStats, type)

                Language.Arabic ->
                    TypesManagerArabic(content, charStats, type)

                // Default
                else -> TypesManagerDefault(content, charStats, type, caseSensitive)
            }

        displayer = bckScr.newTypedDisplayer
        ghostManager = GhostManager(typesManager, scores, id, displayer.ghost, root.prefs.ghost, root.prefs.otherId)

        val trimedCharArraySize = typesManager.trimedCharArraySize
        val fullCharArraySize = typesManager.fullCharArraySize

        val gauge = bckScr.gauge
        val animal = displayer.animal
        accountant =
            Accountant(
                trimedCharArraySize,
                fullCharArraySize,
                asKid,
                !lessDistractions,
                gauge,
                animal,
                bckScr.displayedWpm)

        // The startup message pops only if the keyboard is visible when the delayed task runs.
        set.startupMessage(id)?.let { msg ->
            Timer().scheduleGL(0.9f) {
                if (pkr.showingKeyboard) PopMessage(msg, Cst.errorFrameId, 0.7f, 0.25f)
            }
        }

        // Feeds the reference and ghost lines until terminate cancels it.
        refGhostTimer = Timer()
        refGhostTimer.scheduleAtFixedRateGL(40L, 40L) {
            updateRef()
            updateGhost()
        }

        if (BuildConfig.showTestingStuff) {
            val freq = typesManager.charFrequencies
            printdebug("Char frequencies for lesson $name.")
            freq.forEach { (c, n) -> printdebug("$c -> $n.") }
        }

    } // END INIT


    fun pause() = accountant.pause()

    fun syncGhostWithUserPrefs() =
        ghostManager.setTo(root.prefs.ghost, root.prefs.otherId)

    fun updateToTheme() {
        displayer.updateToTheme()
    }


    fun reloadGhostsTimes() {
        ghostManager.reloadMeanAndBest()
    }

    /**
     * Backspace is handled first, even while errors are pending. For an adult with a pending
     * error, every other key is just another error until it is deleted. A kid may keep typing: a
     * correct key then removes one pending error before it counts.
     */
    fun submitChar(typed: Char, mod: Int) {

        if (typesManager.hasFinished || isTerminated) {
            printerror("Lesson already finished")
            terminate()
            return
        }

        if (typed == '\b') {
            SoundManager.playWithResId(R.raw.type_writter)
            submitDelete()
            updateKeyboard()
            return
        }

        if (!asKid && accountant.errorCount > 0) {
            addErroneous(typed)
            updateKeyboard()
            return
        }

        // With autoTyping, every key is replaced by the expected character, so the result below is
        // never null because of the key typed.
        val trueTyped = if (BuildConfig.autoTyping) typesManager.toType else typed
        val result = typesManager.submitTyped(trueTyped, accountant.lastTypeSec, mod)

        if (result == null) {
            addErroneous(typed)
            updateKeyboard()
            return
        }

        // With errors pending, only kids get this far, since adults returned above.
        if (accountant.errorCount > 0)
            submitDelete()

        if (root.prefs.bubble == Bubble.Spell) typed.toSpeech()
        else SoundManager.playWithResId(R.raw.type_writter)

        accountant.addGoodType(result.typeCount, result.nextIndex)
        displayer.addDisplayedChars(
            result.displChars,
            LineType.Typed,
            result.flagsToRemove, null)

        tryToHideKeyboard()
        tryToHideTypedLetter(typed)

        // Recorded on each good type made while the keyboard is visible.
        if (pkr.showingKeyboard) accountant.setKeyboardAsBeingShown()

        // Either the lesson ends on this key, or the keyboard is updated for the next character.
        if (typesManager.hasFinished) terminate()
        else updateKeyboard()
    }


    /**
     * With errors pending, kids are shown the expected character and adults only backspace.
     * Otherwise, if updateHelpers returns false, the character is marked as impossible to type and
     * the animal's bubble shows '?'. Nothing happens while there is no keyboard.
     */
    fun updateKeyboard() {

        pkr.keyboard?.run {

            if (accountant.errorCount > 0) {

                if (asKid)
                    updateHelpers(typesManager.toType, typesManager.toTypeAccentuated, null, true)
                else
                    updateHelpers('\b', null, null, true)

            } else
                if (!updateHelpers(
                        typesManager.toType, typesManager.toTypeAccentuated, typesManager.getToTypeCombin(true),
                        root.prefs.bubble != Bubble.NoBubble
                    )) {

                    typesManager.cannotBeTyped = true
                    displayer.animal.bubble.let { bub ->
                        bub?.setText('?')
                        bub?.shown = true
                    }

                    printwarning("No keyToType for ${typesManager.toType}.")
                    PopMessage(com.wellaren.animaltyping.R.string.error)
                }
        }
    }


    /**
     * Can be called again safely. An abandoned lesson cancels the timer and releases the
     * displayer, but submits no char stats or results, so lessonScore stays null.
     */
    fun terminate() {

        if (isTerminated) return
        isTerminated = true

        root.removeOption(Option.shouldHideKeyboard)
        root.keyboardStruct.useFullKeyboard = false

        refGhostTimer.cancel()
        if (typesManager.hasFinished) {

            root.charStats.submitChanges()
            val results = accountant.terminateAndGetResults(ghostManager.getMeanTimes(), ghostManager.finalGhostTime())
            lessonScore = scores.submitLessonResults(lessonId, results)
        }

        displayer.release()
    }

    /**
     * Set only by terminate, and only for a finished lesson.
     */
    var lessonScore: Scores.LessonScore? = null
        private set



    private var refHasFinished = false
    /**
     * When the reference text runs out, a single tab character is added and refHasFinished stops
     * any further calls.
     */
    private fun updateRef() {

        if (refHasFinished) return
        if (!displayer.needRefChar) return

        val list = typesManager.nextRefChars ?: {
            refHasFinished = true
            listOf(DisplChar('\t', null, 0L))
        }()

        displayer.addDisplayedChars(list, LineType.Reference, 0L, null)
    }

    private var ghostHasFinished = false
    /**
     * If the displayer requires a ghost character, it is added right away without delay. Otherwise
     * it waits until the ghost's recorded time is reached: with ghostTime 1500 and elapsedMS 1200
     * it returns, and a later tick adds the character. A null ghost time means there is nothing to
     * replay yet.
     */
    private fun updateGhost() {

        if (ghostHasFinished) return
        if (!displayer.canAddGhostChar) return

        var forceDelay: Boolean? = null

        if (displayer.requiredGhostChar) forceDelay = false
        else {
            // Waiting that enough time has elapsed, for the ghosts chars to appear
            val ghostTime = ghostManager.ghostTimeAt(typesManager.nextGhostIndex) ?: return
            if (ghostTime > accountant.elapsedMS) return
        }

        val list = typesManager.nextGhostChars ?: run {
            ghostHasFinished = true
            // An empty list with forceDelay true marks the end of the ghost line once.
            displayer.addDisplayedChars(listOf(), LineType.Ghost, 0L, true)
            return
        }

        // A ghost that has fallen behind loses its delay, so it can catch up.
        if (accountant.ghostIsLate(typesManager.nextGhostIndex)) forceDelay = false

        displayer.addDisplayedChars(list, LineType.Ghost, 0L, forceDelay)
    }

    /**
     * Every error is counted, but only the first five are drawn: the sixth gives errorCount 6 and
     * returns here.
     */
    private fun addErroneous(typed: Char) {

        accountant.addError()

        if (accountant.errorCount > 5)
            return

        val list = listOf(DisplChar(typed, null, Flag2.erroneousString))
        displayer.addDisplayedChars(list, LineType.Typed, 0L, null)

        // A second error lets a hidden keyboard come back; tryToHideKeyboard can hide it again on
        // the next good type.
        if (accountant.errorCount == 2 && root.containsOption(Option.shouldHideKeyboard))
            root.removeOption(Option.shouldHideKeyboard)
    }


    private fun submitDelete() {

        accountant.deleteError()
        val flagsToRemove = typesManager.submitDelete()
        // The erroneous flag is always added to the flags the types manager returns, so the error
        // marking is cleared as well.
        displayer.addDisplayedChars(listOf(), LineType.Typed, flagsToRemove or Flag2.erroneousString, null)

    }


    private var didShowKeyboardMessage = false
    /**
     * Hides the keyboard once progress reaches 0.6. The "don't look" message appears at most once
     * per lesson, and only if the keyboard really was visible and is now hidden.
     */
    private fun tryToHideKeyboard() {

        if (alwaysShowKeyboard) return

        if (accountant.progress < 0.6) return

        if (root.containsOption(Option.shouldHideKeyboard)) return

        val wasShowingKeyboard = pkr.showingKeyboard
        root.addOption(Option.shouldHideKeyboard)

        if (wasShowingKeyboard && !pkr.showingKeyboard)
            if (!lessDistractions && !didShowKeyboardMessage) {
                didShowKeyboardMessage = true
                PopMessage(com.wellaren.animaltyping.R.string.message_dont_look_keyboard, Cst.errorFrameId, -0.5f, 0.2f)
            }
    }


    /**
     * Hides a character's key on its third good type. For example, 'a' goes from absent to 1, then
     * 2, then its key is hidden and it is stored as -1, which the else branch then leaves as it
     * is. Nothing is counted while there is no keyboard.
     */
    private fun tryToHideTypedLetter(typed: Char) {

        if (!hideTypedLetters) return

        val normalized = toNormalized(typed, true)

        val keyboard = pkr.keyboard ?: return
        countOfChar[normalized]?.let { firstValue ->
            var value = firstValue
            countOfChar[normalized] = if (value == 0 || value == 1) ++value
            else if (value == 2) {
                keyboard.hideKeyOfChar(normalized)
                -1
            }
            else return
        } ?:
        run { countOfChar[normalized] = 1 }

    }


}// LESSON
