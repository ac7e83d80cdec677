/*
 * Splits a precomposed Hangul syllable into its initial, vowel and final indices, and rebuilds a
 * jamo string from these through lookup tables.
 */
package com.wellaren.animaltyping.lesson

class IndexedHangul private constructor(
    val firstJaeumIndex: Int,
    val middleMoeumIndex: Int,
    val finalJaeumIndex: Int,
) {
    fun toJamoString(): String = firstJaeumsLong[firstJaeumIndex] + middleMoeums[middleMoeumIndex] + finalJaeums[finalJaeumIndex]

    companion object {
        /** Splits a precomposed syllable: index = (first * 21 + middle) * 28 + final. */
        operator fun invoke(hangul: Char): IndexedHangul? {
            if (!isHangul(hangul)) return null
            // Offset from U+AC00, the first precomposed syllable; for example U+AC01 gives 1, so
            // final 1, middle 0 and first 0.
            val hanIndex = hangul.code - 44032
            var rest = hanIndex
            val jidx = rest % 28
            rest /= 28
            val midx = rest % 21
            rest /= 21
            val first = rest
            return IndexedHangul(first, midx, jidx)
        }
    }
}
