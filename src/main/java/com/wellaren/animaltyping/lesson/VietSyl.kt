/*
 * Tracks progress through one syllable, one typed character at a time, and builds the glyphs to
 * show for what has been typed so far. toType names the next expected part, and submitChar passes
 * a character to tryAdding. tryAdding sets the matching received flag, then submitChar rebuilds
 * the display from those flags alone. Nothing resets the flags, so an instance serves one pass
 * through its syllable.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.animaltyping.text.toDisplChars
import com.wellaren.coqlib.printwarning

class VietSyl(val letter: Char,
              val secondLetter: Char?,
              val acc: Char?,
              val ton: Char?,
              val fin1: Char?,
              val fin2: Char?,
              val telexSyll: String,
              val syll: String,
              val indexCount: Int,
              val typeCount: Int) {

    companion object {
        /**
         * A single shared instance, so any received flag set on it stays set for every later use.
         */
        val defaultSyl = VietSyl('?', null, null, null, null, null,
            "?", "?", 1, 1)
    }

    var letterReceived = false
    var secondLetterReceived = false
    var accReceived = false
    var tonReceived = false
    var fin1Received = false
    var fin2Received = false

    /**
     * Suggests parts in the order letter, secondLetter, acc, ton, fin1, fin2, skipping absent
     * ones; fin2 is offered only once fin1 is received, because the fin1 check comes first.
     */
    fun toType() : Char {
        if (!letterReceived) {
            return letter
        }
        if (!secondLetterReceived && secondLetter != null) {
            return secondLetter
        }
        if (!accReceived && acc != null) {
            return acc
        }
        if (!tonReceived && ton != null) {
            return ton
        }
        if (fin1 != null && !fin1Received) {
            return fin1
        }
        if (fin1 != null && !fin2Received && fin2 != null) {
            return fin2
        }
        printwarning("Nothing more to type for $telexSyll.")
        return '?'
    }

    /**
     * Returns null when the character is rejected; otherwise returns the glyphs and whether the
     * syllable is complete.
     */
    fun submitChar(ch: Char) : Pair<List<DisplChar>, Boolean>? {
        if (!tryAdding(ch)) {
            return null
        }

        // a single typed char shows just the letter
        if (typeCount <= 1) {
            return listOf(DisplChar(letter, null, 0L)) to true
        }

        // Example: letter 'a', acc 'w', ton 's', fin1 'n'. After typing a, n, s the acc is still
        // missing, so this is false and every glyph gets the Flag2.tempRomaString color.
        val allPresentReceived = (acc == null || accReceived)
                        && (ton == null || tonReceived)
                        && (fin1 == null || fin1Received)
                        && (fin2 == null || fin2Received)
                        && (secondLetter == null || secondLetterReceived)
        val correctColor = if (allPresentReceived) { 0L } else { Flag2.tempRomaString }

        var displayedString = "" + letter
        if (secondLetterReceived) {
            if (secondLetter != null) {
                displayedString += secondLetter
            }
        }

        val displayedLetters = displayedString.toAccentuated(
            if (accReceived) acc else null,
            if (tonReceived) ton else null).toDisplChars(null, correctColor)

        if (fin1Received) {
            if (fin1 != null) {
                displayedLetters.add(DisplChar(fin1, null, correctColor))
                if (fin2Received) {
                    if (fin2 != null) {
                        displayedLetters.add(DisplChar(fin2, null, correctColor))
                    }
                }
            }
        }
        return displayedLetters to allPresentReceived
    }

    /**
     * After letter and secondLetter, acc and ton may come in either order, and even after the
     * finals, since they are checked before fin1. Any other character must match fin1 while it is
     * pending, and fin2 is accepted only after fin1.
     */
    private fun tryAdding(ch: Char) : Boolean {
        // letter is always expected
        if (!letterReceived) {
            if (ch == letter) {
                letterReceived = true
                return true
            }
            return false
        }

        // secondLetter is always expected
        if (!secondLetterReceived) {
            if (secondLetter != null) {
                if (ch == secondLetter) {
                    secondLetterReceived = true
                    return true
                }
                return false
            }
        }

        // acc is not always necessary to receive
        if (!accReceived) {
            if (acc != null && ch == acc) {
                accReceived = true
                return true
            }
        }

        // ton is not always necessary to receive
        if (!tonReceived) {
            if (ton != null && ch == ton) {
                tonReceived = true
                return true
            }
        }

        if (fin1 != null) {
            if (!fin1Received) {
                if (ch == fin1) {
                    fin1Received = true
                    return true
                }
                return false
            }
            if (!fin2Received) {
                if (fin2 != null && ch == fin2) {
                    fin2Received = true
                    return true
                }
            }
        }

        return false
    }
}
