/*
 * Holds the timings and flags of one finished lesson. defaultResult describes an hour-long lesson
 * of ten types, each lasting an hour, with no ghost data.
 */
package com.wellaren.animaltyping.lesson

class LessonResults(
    val elapsedMS: Int,
    val realElapsedMS: Int,
    val typeCount: Int,
    val times: IntArray,
    val wasPerfect: Boolean,
    val noKeyboard: Boolean,
    val oldMeanGhost: IntArray?,
    val finalGhostTime: Int?)
{
    companion object {

        val defaultResult = LessonResults(
                    3_600_000,
                    3_600_000,
                    10,
                    IntArray(10, { 3_600_000 }),
                    false,
                    false,
                    null,
                    null
                )

    }
}
