/*
 * Measures app run time excluding paused spans; toggling isPaused flips time between a start
 * reference and frozen elapsed, recording the last pause length.
 */
package com.wellaren.coqlib

object AppChrono {
    // Start reference while running; elapsed time while paused.
    private var time: Long = systemTime
    private var startSleepTimeMS: Long = 0
    private var lastSleepTimeMS: Long = 0

    fun             reset() { isPaused = false; time = systemTime; lastSleepTimeMS = 0; startSleepTimeMS = 0 }
    val systemTime: Long get() = System.currentTimeMillis()
    val elapsedMS:  Long get() = if (isPaused) time else systemTime - time
    var isPaused:   Boolean = false
        set(value) {
            if (value == field)
                return
            if (value)
                startSleepTimeMS = systemTime
            else
                lastSleepTimeMS = systemTime - startSleepTimeMS

            // Pausing at 5000 from start 1000 stores 4000; resuming at 9000 gives start 5000, so
            // elapsed resumes from 4000.
            time = systemTime - time
            field = value
        }
    val lastSleepTimeSec: Float get() = lastSleepTimeMS / 1000f
}
