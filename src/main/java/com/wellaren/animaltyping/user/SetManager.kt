/*
 * Tracks which lesson set and lesson a user is on. On construction it loads the lesson sets named
 * in Prefs, builds one Scores per set, and restores the last set and lesson saved in Prefs. The
 * set is always chosen before the lesson, because the lesson check needs a current set.
 * setToLessonSetAndLessonId follows the same order and then saves both ids back to Prefs.
 */
package com.wellaren.animaltyping.user

import android.content.Context
import com.wellaren.animaltyping.keyboard.Layout
import com.wellaren.animaltyping.lesson.LessonSet
import com.wellaren.coqlib.printerror

class SetManager(
    prefs: Prefs, userId: Int, kidEasyMode: Boolean, layout: Layout, private val ctx: Context
) {
    /**
     * One Scores per loaded set, keyed by the set so that switching sets is a lookup.
     */
    private val scoresOfSet: Map<LessonSet, Scores>

    val allScores: List<Scores>

    var currentScores: Scores? = null
        private set

    var currentLessonId: Int? = null
        private set

    init {
        val lessonSets = LessonSet.getLessonSets(
            prefs.assetLessonSetNames, prefs.extraLessonSetPaths,
            prefs.preConfig, layout.generalLayout, ctx
        )
        scoresOfSet = lessonSets.associateWith { set ->
            Scores(set, userId, kidEasyMode, layout.isOptimized, ctx)
        }
        allScores = scoresOfSet.values.toList()

        // Restores only when the saved set is still loaded; otherwise both current values stay
        // null.
        val backLastSetAndLessonId = getBackLastSetAndLessonIdInPrefs(prefs)
        if (backLastSetAndLessonId != null) {
            setToLessonSet(backLastSetAndLessonId.first)
            setToLessonId(backLastSetAndLessonId.second)
        }
    }

    fun checkThatEasyStateIs(easy: Boolean) {
        for ((_, scores) in scoresOfSet) {
            // Make sure all has fresh goals for same state of easy.
            scores.updateGoalsWithEasy(easy)
        }
    }

    fun setToLessonSetAndLessonId(newSet: LessonSet, newLessonId: Int, prefs: Prefs) {
        setToLessonSet(newSet)
        setToLessonId(newLessonId)
        prefs.lastLessonSetId = newSet.setId
        prefs.lastLessonId = newLessonId
    }

    private fun getBackLastSetAndLessonIdInPrefs(prefs: Prefs): Pair<LessonSet, Int>? {
        val lastSetId = prefs.lastLessonSetId
        if (lastSetId != null) {
            for ((set, _) in scoresOfSet) {
                if (set.setId == lastSetId) {
                    // A saved lesson index past the set's end falls back to 0, so a saved 12 with
                    // size 10 gives 0; a missing saved index also gives 0.
                    return Pair(set, prefs.lastLessonId?.let { if (it < set.size) it else 0 } ?: 0)
                }
            }
            // The saved set is no longer loaded, so both saved ids are cleared.
            prefs.lastLessonSetId = null
            prefs.lastLessonId = null
        }
        return null
    }

    private fun setToLessonSet(newSet: LessonSet?) {
        // Reselecting the current set keeps the current lesson. Picking another set clears both
        // values before the lookup, so an unknown set leaves nothing selected.
        if (newSet == currentScores?.set) {
            return
        }
        currentScores = null
        currentLessonId = null
        if (newSet == null) {
            return
        }
        val newScores = scoresOfSet[newSet]
        if (newScores == null) {
            printerror("New set ${newSet.name} not in enabled sets.")
        } else {
            currentScores = newScores
        }
    }

    private fun setToLessonId(newLessonId: Int?) {
        val set = currentScores?.set
        if (set == null) {
            printerror("Cannot set lesson Id without LessonSet.")
            return
        }
        // Null selects the set's first lesson.
        if (newLessonId == null) {
            currentLessonId = 0
            return
        }
        if (newLessonId == currentLessonId) {
            return
        }
        currentLessonId =
            if (set.getIsActive(newLessonId)) {
                newLessonId
            } else {
                printerror("Overflow lessonId $newLessonId not active.")
                0
            }
    }
}
