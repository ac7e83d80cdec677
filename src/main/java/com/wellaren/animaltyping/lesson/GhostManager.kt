/*
 * Builds the time tables that a ghost runner follows and keeps the one currently chosen. The goal
 * and platinum ghosts are synthetic even-pace tables made from a target WPM. The mean, best and
 * other-user ghosts come from saved scores after they are checked and resized to this lesson's
 * length. setTo picks the active table and updates the ghost animal's look. The lesson then reads
 * the active table through ghostTimeAt and finalGhostTime.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.animal.Animal
import com.wellaren.animaltyping.animal.AnimalKind
import com.wellaren.animaltyping.user.Ghost
import com.wellaren.animaltyping.user.Scores
import com.wellaren.animaltyping.user.Users
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.printwarning
import kotlin.math.max

class GhostManager(
                typesManager:       TypesManager,
    private val scores:             Scores,
    private val lessonId:           Int,
    private val ghostAnimal:        Animal,
                ghost:              Ghost,
                otherUserId:        Int?
) {
    class GhostData(
        val times:          IntArray,
        val animalKind:     AnimalKind,
        val userNameTex:    Texture?
    )

    /**
     * Both sizes come from the lesson's TypesManager; every ghost table is made exactly arraySize
     * long.
     */
    private val typeCount       = typesManager.totalTypeCount
    private val arraySize       = typesManager.trimedCharArraySize
    private val goalGhost:      GhostData
    private val platGhost:      GhostData
    private var otherUserId:    Int?
    private var otherUserGhost: GhostData? = null
    private var meanGhost:      GhostData?
    private var bestGhost:      GhostData?
    private var currentGhostData: GhostData? = null
    private var ghost:          Ghost


    companion object {
        private fun makeGoalGhost(typeCount: Int, arraySize: Int, goal: Int, asKid: Boolean): GhostData {
            val ghostTimes = IntArray(arraySize){ 0 }
            // Sets a steady pace to the target WPM. For example, typeCount 200 and goal 40 give
            // 59999 ms, and with 100 entries entry i is (i+1)/100 of that: 599 ms first, 59999 ms
            // last.
            val time: Float = max( typeCount.toFloat()/goal*12000f - 1f , 1f )
            for (i in 0..<arraySize) { ghostTimes[i] = ((i+1f)/arraySize*time).toInt() }
            return GhostData(ghostTimes, AnimalKind.animalWithSpeed(goal, asKid), null)
        }

        private fun checkGhost(times: IntArray?, typeCount: Int, arraySize: Int, asKid: Boolean, strTex: Texture?): GhostData? {
            times ?: return null
            // Saved tables are accepted only from 0.9 to 1.15 times the expected size: for 100
            // entries, sizes 90 to 115.
            if (times.size > arraySize *1.15f || times.size < arraySize *0.9f )
                                        { printwarning("Not importing ghost. Expected size differ too much ${times.size}) vs expected ${arraySize}."); return null }
            var ghostTimes = times
            if (times.size < arraySize) { // if the ghost was from a lesson with a few less words to type...
                val endTime = times.last()// ...complete its times with a linear progression.
                // A table that is 3 entries short gets last+300, last+600 and last+900 ms
                // appended.
                val addTimes = IntArray(arraySize - times.size){ i -> 300*(i+1)+endTime } // 300ms between each type
                ghostTimes += addTimes
            }
            if (times.size > arraySize) // if the ghost was from a lesson with a few more words to type...
            { ghostTimes = ghostTimes.dropLast(times.size - arraySize).toIntArray() }          // ...skim its times.
            // The animal kind comes from the WPM implied by the final time; when Scores.wpm gives
            // null, no ghost is produced.
            return Scores.wpm(typeCount, ghostTimes.last())?.let { GhostData(ghostTimes, AnimalKind.animalWithSpeed(it, asKid), strTex) }
        }
    }

    init {
        this@GhostManager.ghost = ghost
        this@GhostManager.otherUserId = otherUserId
        // Both synthetic ghosts are built from the lesson's goal and platinum WPM read here.
        scores.setTypeCountsIfNot(lessonId, typeCount)
        val goal = scores.goalOf(lessonId)
        val platWpm = scores.platinumWpmOf(lessonId)
        val asKid = scores.set.asKid
        goalGhost = makeGoalGhost(typeCount, arraySize, goal, asKid)
        platGhost = makeGoalGhost(typeCount, arraySize, platWpm, asKid)
        scores.getMeanAndBestGhostsOf(lessonId).let {
            meanGhost = checkGhost(it.first, typeCount, arraySize, asKid, null)
            bestGhost = checkGhost(it.second, typeCount, arraySize, asKid, null)
        }
        // The mean and best ghosts must be loaded before this call, because setTo reads them.
        setTo(ghost, otherUserId)
    }

    /** Calling with [newGhost] == [Ghost.User] reloads the [otherUserId] ghost. */
    fun setTo(newGhost: Ghost, otherId: Int?) {
        if (newGhost == Ghost.User) checkOtherUserGhost(otherId)
        // An unavailable ghost gives null data, which also reaches the animal, so nothing is
        // followed.
        currentGhostData =  when (newGhost) {
                                Ghost.Best      -> bestGhost
                                Ghost.Mean      -> meanGhost
                                Ghost.Platinum  -> platGhost
                                Ghost.Goal      -> goalGhost
                                Ghost.User      -> otherUserGhost
                                Ghost.NoGhost   -> null
                            }
        ghostAnimal.setAsGhost(newGhost, currentGhostData?.animalKind, currentGhostData?.userNameTex)
        ghost = newGhost
    }

    /**
     * Returns null when no ghost is active and 0 for indices past the table's end.
     */
    fun ghostTimeAt(index: Int): Int? = currentGhostData?.times?.let{ if (index < it.size) it[index] else 0 }
    fun finalGhostTime(): Int? = currentGhostData?.times?.let { it.last() }
    fun getMeanTimes(): IntArray? = meanGhost?.times

    fun reloadMeanAndBest() {
        val means = scores.getMeanAndBestGhostsOf(lessonId)
        val asKid = scores.set.asKid
        meanGhost = checkGhost(means.first, typeCount, arraySize, asKid, null)
        bestGhost = checkGhost(means.second, typeCount, arraySize, asKid, null)
        // Re-applies the choice only if the screen currently shows mean or best; the null id is
        // unused for those.
        if (ghost == Ghost.Mean || ghost == Ghost.Best) setTo(ghost, null)
    }

    private fun checkOtherUserGhost(otherId: Int?) {
        this.otherUserId = otherId
        // The other user's ghost is null when there is no id, no saved best times or no name
        // texture.
        otherUserGhost = if (otherId == null) { null }
        else {
            val otherUserGhostTimes = scores.getBestGhostsOf(lessonId, otherId)
            val texName = Users.userNamesTex[otherId]
            if (otherUserGhostTimes == null || texName == null) { null }
            else checkGhost(otherUserGhostTimes, typeCount, arraySize, scores.set.asKid, texName)
        }
    }
}
