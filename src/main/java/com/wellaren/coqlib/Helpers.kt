/*
 * Writes tagged error, warning and location lines to the Android log, each followed by call-site
 * frames taken from a fresh stack trace, and adds small collection helpers for pruning cleared
 * weak references, counting per key and turning a range into an array.
 */
package com.wellaren.coqlib

import android.util.Log
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.math.min

fun printerror(message: String, e: IOException? = null, depth: Int = 3) {
    val stk = Exception().stackTrace
    val causeStr = e?.localizedMessage?.let { ", $it" } ?: ""
    val msgStr = "$message$causeStr"
    if (stk.size < 3)
        Log.e("🐔coq", "❌ Error: $msgStr")
    else {
        // Frames 2 through depth+1 are printed, capped by the trace length; with depth 3 that is
        // frames 2, 3 and 4.
        val upToDepth = min(stk.size - 1, depth + 1)
        var str = "❌ Error: $msgStr  → ${stk[2]}"

        for (atDepth in 3..upToDepth)
            str += "\n   → ${stk[atDepth]}"
        Log.e("🐔coq", str)
    }
}

fun printwarning(message: String, depth: Int = 1) {
    val stk = Exception().stackTrace
    if (stk.size < 3)
        Log.w("🐔coq", "⚠️ Warn.: $message")
    else {
        // With the default depth of 1 the loop range 3..2 is empty, so only frame 2 is shown.
        val upToDepth = min(stk.size - 1, depth + 1)
        var str = "⚠️ Warn.: $message  → ${stk[2]}"

        for (atDepth in 3..upToDepth)
            str += "\n   → ${stk[atDepth]}"
        Log.w("🐔coq", str)
    }
}

fun printdebug(message: String, depth: Int = 1) {
}

fun printhere(depth: Int = 1) {
    val stk = Exception().stackTrace
    if (stk.size < 3)
        Log.i("🐔coq", "🐔 Now at ?? (no stack ?)")
    else {
        val upToDepth = min(stk.size - 1, depth + 1)
        var str = "🐔 Now in ${stk[2]}"

        for (atDepth in 3..upToDepth)
            str += "\n   → ${stk[atDepth]}"
        Log.i("🐔coq", str)
    }
}

fun <K, T> MutableMap<K, WeakReference<T>>.strip() {
    // Dead entries are collected first and removed afterwards, so the map is never modified while
    // it is being iterated.
    val keysToRemove = filterValues { it.get() == null }
    for (entry in keysToRemove) {
        this.remove(entry.key)
    }
}

fun <T> MutableList<WeakReference<T>>.strip() {
    val elementsToRemove = filter { it.get() == null }
    for (element in elementsToRemove) {
        this.remove(element)
    }
}

fun <K> MutableMap<K, Int>.incrCounterAt(key: K) {
    // An absent key counts as 0, so the first call for a key stores 1.
    this[key] = (this[key] ?: 0) + 1
}

/**
 * The distinct JVM name keeps this wrapper from clashing with the extension, which compiles to the
 * same static signature.
 */
@JvmName("incrCounterAtOf")
fun <K> incrCounterAt(map: MutableMap<K, Int>, key: K) = map.incrCounterAt(key)

fun IntRange.toIntArray(): IntArray {
    // An empty range gives an empty array; otherwise 3..5 gives size 3 holding 3, 4, 5.
    if (last < first) return intArrayOf()
    val result = IntArray(last - first + 1)
    var index = 0
    for (element in this) result[index++] = element
    return result
}
