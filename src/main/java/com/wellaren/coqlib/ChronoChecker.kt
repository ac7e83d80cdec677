/*
 * Builds one log line of laps measured against AppChrono's pause-excluding clock from
 * construction; each tic appends a lap, then print closes and emits it.
 */
package com.wellaren.coqlib

import android.util.Log

class ChronoChecker(name: String? = null) {
    private var str = "\uD83E\uDDA4 ${name ?: "timer"}: "
    private val time = AppChrono.elapsedMS
    private var count = 0
    fun tic (message: String? = null) {
        count++
        str += "${message ?: count}$elapsedMS, "
    }
    val elapsedMS get() = AppChrono.elapsedMS - time
    val elapsedSec get() = elapsedMS / 1000f
    fun print () {
        str += "ended $elapsedMS."
        Log.d("\uD83D\uDC14coq", str)
    }
}
