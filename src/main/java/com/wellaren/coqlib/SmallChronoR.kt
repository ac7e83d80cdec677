/*
 * Measures time since start() on RenderingChrono's 16-bit clock, so readings wrap after 65536 ms.
 */
package com.wellaren.coqlib

class SmallChronoR {
    private var startTime: Short = 0
    val elapsedMS16: Short get() = (RenderingChrono.elapsedMS16 - startTime).toShort() // wraps around every 65536 ms
    /**
     * Masking with 0xFFFF turns a negative wrapped difference positive, e.g. -1 becomes 65535.
     */
    val elapsedSec: Float get() = ((RenderingChrono.elapsedMS16 - startTime) and 0xFFFF) / 1000f

    fun start() {
        startTime = RenderingChrono.elapsedMS16
    }
    fun setElapsedTo(newTimeMS: Int) {
        startTime = (RenderingChrono.elapsedMS - newTimeMS).toShort()
    }
}
