/*
 * Lists the ghost choices and maps each one to a primary icon, a secondary Icon2 and a popover
 * string resource through exhaustive when expressions; defaultGhost names Goal as the default
 * choice.
 */
package com.wellaren.animaltyping.user

import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.Icon2
import com.wellaren.animaltyping.R

enum class Ghost {
    NoGhost, Mean, Best, Goal, Platinum, User;

    val icon: Icon get() = when(this) {
        Ghost.NoGhost -> Icon.GhostOff
        Ghost.Mean -> Icon.GhostMean
        Ghost.Best -> Icon.GhostBest
        Ghost.Goal -> Icon.GhostGoal
        Ghost.Platinum -> Icon.GhostPlatinum
        Ghost.User -> Icon.GhostUser
    }

    val icon2: Icon2 get() = when(this) {
        Ghost.NoGhost -> Icon2.DiskShadow
        Ghost.Mean -> Icon2.XAverage
        Ghost.Best -> Icon2.HighScore
        Ghost.Goal -> Icon2.ThreeStars
        Ghost.Platinum -> Icon2.Platinum
        // User shares the DiskShadow image with NoGhost, and its popover points at R.string.error
        // instead of a description of its own.
        Ghost.User -> Icon2.DiskShadow
    }

    val popover: Int get() = when(this) {
        Ghost.NoGhost -> R.string.popover_ghost_none
        Ghost.Mean -> R.string.popover_ghost_mean
        Ghost.Best -> R.string.popover_ghost_best
        Ghost.Goal -> R.string.popover_ghost_goal
        Ghost.Platinum -> R.string.popover_ghost_platinum
        Ghost.User -> R.string.error
    }

    companion object {
        val defaultGhost = Goal
    }
}
