/*
 * Tracks rendering time that advances by a smoothed frame delta only while not paused, along with
 * an angle clock that wraps around zero and an idle timer for sleeping. update() is meant to run
 * each frame. Resuming and reset() re-read the system time so the gap is not counted.
 */
package com.wellaren.coqlib

import com.wellaren.coqlib.maths.SmoothPos

object RenderingChrono {
    private var smoothDeltaT = SmoothPos(initialValue = 16.7f, lambda = 5f)

    /**
     * Truncates to 16 bits, so this value wraps every 65536 ms.
     */
    val elapsedMS16: Short get() = elapsedMS.toShort()
    val elapsedSec: Float get() = elapsedMS / 1000f
    val elapsedMS32: Int get() = elapsedMS.toInt()
    private var lastTime = AppChrono.systemTime

    val elapsedAngle: Float get() = elapsedAngleMS / 1000f
    // below is in absolute time
    private const val angleLoopTime = 188495L // 60π seconds, in ms

    var elapsedAngleMS: Long = 0L; private set
    var elapsedMS: Long = 0; private set

    private const val sleepTime = 16000L   // 16 seconds without touch before sleeping
    private var touchAngleMS = 0L
    internal var touchTime = 0L
    /**
     * True once more than 16000 ms of render time have passed since touchTime.
     */
    val shouldSleep get() = (elapsedMS - touchTime > sleepTime)
    internal var isPaused = false
        set(value) {
            // Resuming restarts the 16 s idle countdown checked by shouldSleep, and the frame
            // clock, so the pause adds no time.
            if (!value) {
                lastTime = AppChrono.systemTime
                touchTime = elapsedMS
                touchAngleMS = elapsedAngleMS
            }
            field = value
        }

    internal fun update(){
        if (isPaused) return
        val currentTime = AppChrono.systemTime
        val dt = currentTime - lastTime
        lastTime = currentTime
        smoothDeltaT.pos = dt.toFloat()
        // Truncating to Long drops the fraction, so a smoothed 16.7 adds 16 ms.
        val inc = smoothDeltaT.pos.toLong()
        elapsedMS += inc
        elapsedAngleMS += inc
        // Keeps elapsedAngleMS within about ±angleLoopTime: 188500 becomes 188500 - 376990 =
        // -188490.
        if (elapsedAngleMS > angleLoopTime) elapsedAngleMS -= 2*angleLoopTime
    }

    internal fun reset() {
        isPaused = false
        elapsedMS = 0
        elapsedAngleMS = 0
        touchTime = 0
        touchAngleMS = 0
        lastTime = AppChrono.systemTime
        smoothDeltaT.set(16.7f)
    }
}
