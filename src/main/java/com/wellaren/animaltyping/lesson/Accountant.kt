/*
 * Keeps the clock and score for one typing lesson and pushes the results to the gauge, the animal
 * and the WPM display. Each good input, error or deletion calls resume(), which restarts the
 * paused clocks and pushes a 2.5 s sleep timer further out. If that timer fires, pause() stops
 * everything. While the clocks run, a 2 s repeating timer refreshes the WPM. Good runs build a
 * bonus multiplier that takes time off the scored clock, and every third error in a row adds a
 * growing time penalty. terminateAndGetResults() stops the timers and packs the per-index times
 * into LessonResults.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.Session
import com.wellaren.animaltyping.animal.Animal
import com.wellaren.animaltyping.animal.AnimalKind
import com.wellaren.animaltyping.lite.R
import com.wellaren.animaltyping.user.Scores
import com.wellaren.coqlib.Chrono
import com.wellaren.coqlib.SoundManager
import com.wellaren.coqlib.graph.scheduleAtFixedRateGL
import com.wellaren.coqlib.graph.scheduleGL
import com.wellaren.coqlib.nodes.NumberNode
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.printwarning
import java.util.Timer
import kotlin.math.max

class Accountant(
    private val trimedArraySize:        Int,
    fullArraySize:                      Int,
    private val asKid:                  Boolean,
    private val showBonus:              Boolean,
    private val gauge:                  Gauge,
    private val animal:                 Animal,
    private val wpmNode:                NumberNode
) {
    /**
     * Holds one elapsed-ms timestamp per character index. init prefills every entry with one hour,
     * and addGoodType overwrites each index as it is reached.
     */
    private var times:                  IntArray
    private var typeCount               = 0
    /**
     * chrono is the scored clock: bonuses remove seconds from it and penalties add seconds to it.
     * chronoReal is only paused and resumed, so it keeps the raw typing time. charChrono restarts
     * on each good input. chronoFirstGoodTouch times the current run since the last bonus, and
     * addError stops it.
     */
    private var chrono                  = Chrono()
    private var chronoReal              = Chrono()
    private var charChrono              = Chrono()
    private var sleepTimer:             Timer? = null
    private var wpmTimer:               Timer? = null
    private var chronoFirstGoodTouch    = Chrono()
    private var lastIndex = 0
    /**
     * The bonus multiplier stays between 0 and 5. goodCount counts good types toward the next
     * bonus step and is reduced by each bonus threshold crossed.
     */
    private var bonusMulti              = 0
    private var goodCount               = 0
    /**
     * Grows by 0.5 s on every third error, up to 10 s, and nothing in this class lowers it, so
     * penalties get steeper over the whole lesson.
     */
    private var malusSec                = 0f

    /** unlike [errorCount], [isPerfect] is not reset by [deleteError] */ private var isPerfect               = true
    var errorCount                = 0; private set // number of errors recorded since the last [deleteError]
    /**
     * This many good types are needed per bonus step; the gauge gets the same value so it can
     * scale its bar.
     */
    private val goodCountForBonus  = if (asKid) 8 else 20
    private var keyboardNotShown   = true

    val elapsedMS       get() = chrono.elapsedMS
    val lastTypeSec     get() = charChrono.elapsedSec
    /**
     * The fraction of the trimmed text typed so far; for example, lastIndex 45 of 90 gives 0.5.
     */
    val progress        get() = lastIndex.toFloat() / trimedArraySize

        /**
         * True once the typist is more than 6 indices ahead of the ghost: lastIndex 10 and
         * ghostIndex 3 gives 7 > 6.
         */
        fun ghostIsLate(ghostIndex: Int) = lastIndex - ghostIndex > 6

    init {
        times = IntArray(fullArraySize) {
            val minutes = 60    // an hour by default
            minutes * 60 * 1000
        }
        // Resets the gauge, the WPM display and the animal so that a new lesson starts from zero.
        gauge.setBonus(0, 0)
        gauge.goodCountForBonus = goodCountForBonus
        wpmNode.update(0)
        animal.setProgress(0f)
    }

    fun setKeyboardAsBeingShown() { keyboardNotShown = false }
    /**
     * This is the 2.5 s idle callback. Both timers are cancelled and set to null so that the next
     * resume() creates a fresh WPM timer.
     */
    fun pause() {
        charChrono.pause()
        chrono.pause()
        chronoReal.pause()
        chronoFirstGoodTouch.pause()
        Session.pause()
        animal.putToSleep()
        sleepTimer?.cancel(); sleepTimer = null
        wpmTimer?.cancel(); wpmTimer = null
    }

    private fun updateWpm() {
        // WPM comes from the good-type count and the scored elapsed time. When Scores.wpm gives
        // null, the display shows 0 and the animal gets no kind.
        Scores.wpm(typeCount,chrono.elapsedMS.toInt())?.let {
            val kind = AnimalKind.animalWithSpeed(it, asKid)
            wpmNode.update(it)
            animal.setToKind(kind)
        } ?: run {
            wpmNode.update(0)
            animal.setToKind(null)
        }
    }

    private fun resume() {
        sleepTimer?.cancel()
        // The sleep timer is rescheduled on every input, but the early return below means that
        // while typing is continuous nothing else restarts.
        sleepTimer = Timer().apply { scheduleGL(2500, ::pause) }
        if (chrono.isActive) return
        charChrono.unpause()
        chrono.unpause()
        chronoReal.unpause()
        chronoFirstGoodTouch.unpause()
        Session.resume()
        if (wpmTimer == null) {
            wpmTimer = Timer().apply { scheduleAtFixedRateGL(2000, 2000, ::updateWpm) }
        }
    }

    /** Adds [newGoodType] time the "good" hits at that [upToIndex]. */
    fun addGoodType(newGoodType: Int, upToIndex: Int) {
        // Good input is refused until deleteError() has cleared the pending errors.
        if (errorCount != 0) { printwarning("Cannot add goodType with error!"); return }
        // Guards the write loop below; upToIndex may equal times.size but not exceed it.
        if (lastIndex >= times.size || upToIndex > times.size) {
            printerror("Overflow lastIndex $lastIndex, upto index $upToIndex."); return
        }
        resume()

        charChrono.start()
        typeCount += newGoodType
        // Works on a local copy that is written back below. For example, with a threshold of 20,
        // goodCount 18 plus 3 gives 21: the multiplier rises and 1 carries over.
        var goodCount = this@Accountant.goodCount + newGoodType
        if (goodCount >= goodCountForBonus) {
            if (bonusMulti < 5) bonusMulti++
            goodCount -= goodCountForBonus
            // Removes 10% of the run's duration per multiplier step: a 30 s run at multiplier 2
            // takes 6 s off chrono.
            val sec = chronoFirstGoodTouch.elapsedSec * 0.1f * bonusMulti
            chrono.removeSec(sec)
            chronoFirstGoodTouch.start()
            if (showBonus) {
                // The value is tenths of a second with a negative sign for a gain: 3 s gives
                // -(3000+50)/100 = -30.
                val cs = -((1000*sec).toInt() + 50) / 100 // rounded to tenths of a second
                if (cs < 0) TimeBonus(animal, cs)
                MultiBonus(gauge, bonusMulti)
            }
        }
        this@Accountant.goodCount = goodCount
        // Every index covered by this input gets the same current scored time.
        for (i in lastIndex until upToIndex) { times[i] = elapsedMS.toInt() }
        lastIndex = upToIndex
        gauge.setBonus(bonusMulti, this@Accountant.goodCount)
        animal.setProgress(progress)
    }

    private fun checkBonusDiminution(accountant: Accountant) { // only acts when errorCount == 1
        // Only the first error after a deletion costs bonus, because errorCount is reset only by
        // deleteError().
        if (accountant.errorCount != 1) return
        var bonus = accountant.bonusMulti
        if (bonus <= 0) {
            accountant.goodCount = 0 // without an active bonus, the 1st error resets goodCount
        } else {
            bonus--                  // when bonus > 0, decrement bonus & goodCount on 1st error
            accountant.bonusMulti = bonus
            // A multiplier of 5 drops to 4 and then to 3, and 4 drops to 3, so a high bonus loses
            // two steps. goodCount loses 3, floored at 0.
            if (bonus > 3) accountant.bonusMulti = bonus - 1
            accountant.goodCount = max(0, accountant.goodCount - 3)
        }
    }

    /** Allowed only once after each sequence of "good" hits. */
    fun addError() {
        resume()
        isPerfect = false
        errorCount++
        checkBonusDiminution(this)
        chronoFirstGoodTouch.stop()
        gauge.setBonus(bonusMulti, goodCount)
        // Every third error since the last deletion adds the growing malus and plays the duck
        // sound; the other errors only play the sheep sound.
        if (errorCount%3 == 0) {
            if (malusSec < 10f) malusSec += 0.5f
            chrono.addSec(malusSec)
            SoundManager.playWithResId(R.raw.duck_error, volume = 0.6f)
            // Passes tenths of a second, positive for a penalty: a malus of 1.5 s gives 15.
            TimeBonus(animal, (malusSec *10).toInt())
        } else {
            SoundManager.playWithResId(com.wellaren.animaltyping.R.raw.sheep, volume = 0.6f)
        }
    }

    /** Deletion resets [errorCount] for a next [addError]. */
    fun deleteError() {
        // Clears pending errors so that addGoodType accepts input again; isPerfect stays false.
        errorCount = 0
        resume()
    }

    fun terminateAndGetResults(oldMeanGhost: IntArray?, finalGhostTime: Int?): LessonResults {
        wpmTimer?.cancel()
        sleepTimer?.cancel()
        // Indices never reached are filled in 250 ms steps after the current time: elapsed 40000
        // with two missing indices gives 40250 and 40500.
        if (lastIndex < times.size) {
            printwarning("times incomplete. Finished at $lastIndex, times size ${times.size}.")
            // Assign arbitrary times to empty indexes
            var t = elapsedMS.toInt() + 250
            for (i in lastIndex until times.size) { times[i] = t; t += 250 }
        }
        // Reports both the scored time, with bonuses and penalties applied, and the raw chronoReal
        // time.
        return LessonResults(
            elapsedMS.toInt(), chronoReal.elapsedMS.toInt(),
            typeCount, times,
            isPerfect, keyboardNotShown,
            oldMeanGhost, finalGhostTime
        )
    }
}
