/*
 * Wraps one character and gives its jamo spelling, or a toNormalized form when the character is
 * not a syllable.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.coqlib.toNormalized

class Hangul(
    val refChar: Char
) {
    val indexed: IndexedHangul? = IndexedHangul(refChar)
    val long: String = indexed?.toJamoString() ?: toNormalized(refChar, false).toString()
}
