/*
 * Builds a Hangul string from keystrokes, one jamo at a time. addJamo merges each jamo into the
 * last syllable through toJamoString and reduceToHangulOrJamo. A '\b' goes to deleteLast.
 */
package com.wellaren.animaltyping.lesson

internal class KoreanString() {
    var string = ""

    /**
     * Removes the last char, then adds back what that syllable reduces to without its final jamo;
     * returns false only when the string is empty.
     */
    fun deleteLast(): Boolean {
        if (string.isEmpty()) return false
        val last = string.last()
        string = string.dropLast(1)
        toJamoString(last)?.let {
            reduceToHangulOrJamo(it.dropLast(1))?.let {
                string += it
            }
        }
        return true
    }

    fun addJamo(newJamo: Char) {
        if (newJamo == '\b') deleteLast()
        else if (!isJamo(newJamo)) {
                // Letters and digits that are not jamo are appended as they are; other chars are
                // dropped.
                if ( newJamo.isLetterOrDigit() ) string += newJamo
        }else {
            if (string.isEmpty()) string = "" + newJamo
            else {
                val last = string.last()
                val sLast = toJamoString(last)
                if (sLast == null) string += newJamo
                else {
                    reduceToHangulOrJamo(sLast + newJamo)?.let {
                        string = string.dropLast(1) + it
                    } ?: run {
                        // If newJamo is in indexOfMiddleMoeum and can't join the last syllable,
                        // that syllable's final jamo moves into a new syllable with newJamo and
                        // the rest is reduced again; if either step fails, newJamo is just
                        // appended.
                        if (indexOfMiddleMoeum[newJamo.toString()] != null) {
                            reduceToHangulOrJamo(sLast.takeLast(1) + newJamo)?.let { syllable ->
                                reduceToHangulOrJamo(sLast.dropLast(1))?.let { previous ->
                                    string = string.dropLast(1) + previous + syllable
                                } ?: run {
                                    string += newJamo
                                }
                            } ?: run {
                                string += newJamo
                            }
                        } else {
                            string += newJamo
                        }
                    }
                }
            }
        }
    }
}
