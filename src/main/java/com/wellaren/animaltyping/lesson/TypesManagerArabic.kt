/*
 * Runs a typing lesson over Arabic text and shows each letter in the form it takes next to its
 * neighbours. The constructor trims the content for the keyboard, then loads the first target.
 * submitTyped accepts the expected char, or any char while cannotBeTyped is set, records it in
 * charStats, returns the shaped letter and moves on. The ghost and reference getters walk the same
 * trimmed array with their own cursors, and each read uses up one position. Shaping comes from
 * getAttachedCharAt, which reads a companion table giving each base letter's four forms and
 * whether it joins the letter after it.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.keyboard.KeyboardType
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.animaltyping.user.CharStats
import com.wellaren.coqlib.incrCounterAt

/**
 * Arabic letteers have different look depending on the neighbouring letters
 */

class TypesManagerArabic
    (content: String, private val charStats: CharStats, keyboardType: KeyboardType) : TypesManager {
    companion object {
        /**
         * The range includes its lower bound and excludes its upper bound; getAttachedCharAt uses
         * this only to decide whether the following char joins.
         */
        private fun isArabic(c: Char): Boolean {
            return '\u0622' <= c && c < '\u064b'
        }

        /**
         * Flat table read as rows of six values, in the order given by the header comment; its
         * length must stay a multiple of six or the last chunk breaks the indexing below.
         */
        private val arabicUnicodes = listOf(
            //char, iso, end, mid, beg, noNext
            0x0622, 0xFE81, 0xFE82, 0xFE82, 0xFE81, 1,
            0x0623, 0xFE83, 0xFE84, 0xFE84, 0xFE83, 1,
            0x0624, 0xFE85, 0xFE86, 0xFE86, 0xFE85, 1,
            0x0625, 0xFE87, 0xFE88, 0xFE88, 0xFE87, 1,
            0x0626, 0xFE89, 0xFE8A, 0xFE8C, 0xFE8B, 0,
            0x0627, 0xFE8D, 0xFE8E, 0xFE8E, 0xFE8D, 1,
            0x0628, 0xFE8F, 0xFE90, 0xFE92, 0xFE91, 0,
            0x0629, 0xFE93, 0xFE94, 0xFE94, 0xFE93, 1,
            0x062A, 0xFE95, 0xFE96, 0xFE98, 0xFE97, 0,
            0x062B, 0xFE99, 0xFE9A, 0xFE9C, 0xFE9B, 0,
            0x062C, 0xFE9D, 0xFE9E, 0xFEA0, 0xFE9F, 0,
            0x062D, 0xFEA1, 0xFEA2, 0xFEA4, 0xFEA3, 0,
            0x062E, 0xFEA5, 0xFEA6, 0xFEA8, 0xFEA7, 0,
            0x062F, 0xFEA9, 0xFEAA, 0xFEAA, 0xFEA9, 1,
            0x0630, 0xFEAB, 0xFEAC, 0xFEAC, 0xFEAB, 1,
            0x0631, 0xFEAD, 0xFEAE, 0xFEAE, 0xFEAD, 1,
            0x0632, 0xFEAF, 0xFEB0, 0xFEB0, 0xFEAF, 1,
            0x0633, 0xFEB1, 0xFEB2, 0xFEB4, 0xFEB3, 0,
            0x0634, 0xFEB5, 0xFEB6, 0xFEB8, 0xFEB7, 0,
            0x0635, 0xFEB9, 0xFEBA, 0xFEBC, 0xFEBB, 0,
            0x0636, 0xFEBD, 0xFEBE, 0xFEC0, 0xFEBF, 0,
            0x0637, 0xFEC1, 0xFEC2, 0xFEC4, 0xFEC3, 0,
            0x0638, 0xFEC5, 0xFEC6, 0xFEC8, 0xFEC7, 0,
            0x0639, 0xFEC9, 0xFECA, 0xFECC, 0xFECB, 0,
            0x063A, 0xFECD, 0xFECE, 0xFED0, 0xFECF, 0,
            0x0641, 0xFED1, 0xFED2, 0xFED4, 0xFED3, 0,
            0x0642, 0xFED5, 0xFED6, 0xFED8, 0xFED7, 0,
            0x0643, 0xFED9, 0xFEDA, 0xFEDC, 0xFEDB, 0,
            0x0644, 0xFEDD, 0xFEDE, 0xFEE0, 0xFEDF, 0,
            0x0645, 0xFEE1, 0xFEE2, 0xFEE4, 0xFEE3, 0,
            0x0646, 0xFEE5, 0xFEE6, 0xFEE8, 0xFEE7, 0,
            0x0647, 0xFEE9, 0xFEEA, 0xFEEC, 0xFEEB, 0,
            0x0648, 0xFEED, 0xFEEE, 0xFEEE, 0xFEED, 1,
            0x0649, 0xFEEF, 0xFEF0, 0xFEF0, 0xFEEF, 1,
            0x064A, 0xFEF1, 0xFEF2, 0xFEF4, 0xFEF3, 0
        )

        /**
         * Keyed by the base letter; chars without a row get null from this map, and callers then
         * fall back to the raw char.
         */
        private val arabicLetterOfChar: Map<Char, ArabicLetter> =
            arabicUnicodes.chunked(6)
                .associate {
                    it[0].toChar() to
                            ArabicLetter(
                                //iso
                                it[1].toChar(),
                                //end
                                it[2].toChar(),
                                //mid
                                it[3].toChar(),
                                //beg
                                it[4].toChar(),
                                //noNext
                                it[5] != 0
                            )
                }
    }

    private data class ArabicLetter(
        val iso: Char,
        val end: Char,
        val mid: Char,
        val beg: Char,
        val noNext: Boolean
    )

    override val totalTypeCount: Int
    // Counts the untrimmed content, while the trimmed size below is also the number of chars to
    // type.
    override val fullCharArraySize: Int
    override val trimedCharArraySize: Int
    override var hasFinished = false
        private set
    override var cannotBeTyped = false

    override var toTypeAccentuated: Pair<Char, Char>? = null
        private set

    override var toType: Char = '?'
        private set
    override var nextGhostIndex: Int = 0
        private set

    // Index after the current target, because setNextToType advances it once it has set toType.
    private var nextIndex = 0
    private var nextRefIndex = 0

    private var toTypeAttached: Char? = null

    private val refCharArray: CharArray = content.toCharArray()
    private val charArray: CharArray

    init {
        // The trimmed array is the one that shaping, ghost, reference and frequency code all
        // index, so neighbours are judged after trimming.
        charArray = refCharArray.trimedOfExtraPoncts(keyboardType)

        fullCharArraySize = refCharArray.size
        trimedCharArraySize = charArray.size
        totalTypeCount = trimedCharArraySize

        // Must run after charArray is assigned; on empty content it only sets hasFinished, and
        // toType stays '?'.
        setNextToType()
    }

    private fun setNextToType() {
        // Any permission to skip applies only to the target being replaced here.
        cannotBeTyped = false

        // Once finished, toType and toTypeAttached keep the last target.
        if (nextIndex >= charArray.size) {
            hasFinished = true
            return
        }

        toType = charArray[nextIndex]
        toTypeAttached = getAttachedCharAt(nextIndex)

        nextIndex += 1
    }

    // Reading this property has a side effect: each read returns the next char and advances
    // nextGhostIndex, then returns null past the end.
    override val nextGhostChars: List<DisplChar>? get() {
        if (nextGhostIndex >= charArray.size) return null

        val c: Char = getAttachedCharAt(nextGhostIndex) ?: charArray[nextGhostIndex]
        val result = listOf(
            DisplChar(
                c,
                null,
                Flag2.transparentString
            )
        )
        nextGhostIndex += 1
        return result
    }

    // Same consuming pattern as the ghost getter, but with a plain flag value of 0L and its own
    // cursor.
    override val nextRefChars: List<DisplChar>? get() {
        //Shouldn't happen
        if (nextRefIndex >= charArray.size) return null

        val c: Char = getAttachedCharAt(nextRefIndex) ?: charArray[nextRefIndex]
        val result = listOf(DisplChar(c, null, 0L))
        nextRefIndex += 1
        return result
    }

    // LinkedHashMap keeps first-seen order, and the stable sort keeps it among ties; for "abca"
    // the result is a=2, b=1, c=1.
    override val charFrequencies: List<Pair<Char, Int>> get() {
        val map = LinkedHashMap<Char, Int>()
        charArray.forEach { incrCounterAt(map, it) }
        return map.toList().sortedByDescending { it.second }
    }

    override fun submitTyped(typed: Char, time: Float, mod: Int): TypingResult? {
        // A wrong char is rejected with null and nothing is recorded, unless cannotBeTyped lets
        // any char through.
        if (typed != toType &&
            !cannotBeTyped
        )
            return null

        //Record the typed char in the stats
        charStats.add(typed, time, false)

        // Built before setNextToType so it holds the current letter's shaped form; nextIndex here
        // already points past that letter.
        val result = TypingResult(
            1,
            nextIndex,
            Flag2.erroneousString,
            listOf(DisplChar(toTypeAttached ?: toType, null, 0L))
        )
        setNextToType()

        return result
    }

    // No combined key sequences are offered for this script.
    override fun getToTypeCombin(wanted: Boolean): String? = null

    // Deleting is never undone here; it always reports 0L.
    override fun submitDelete(): Long {
        return 0L
    }

    //Presentation form of the letter, depending on whether it joins the previous and the next letter
    private fun getAttachedCharAt(charIndex: Int): Char? {
        // At index 0 the lookup is -1, so getOrNull returns null; a missing, unknown or
        // non-joining previous char makes the letter start a new joined run.
        val prevC = charArray.getOrNull(charIndex.dec())
        val beg = arabicLetterOfChar[prevC]?.noNext ?: true

        val nextC = charArray.getOrNull(charIndex.inc())
        val end = nextC?.let { isArabic(it) } ?: false

        // Start of a run and next is Arabic gives the beg form, start with no Arabic next gives
        // iso, joined both sides gives mid, joined only to the previous gives end.
        return arabicLetterOfChar[charArray[charIndex]]
            ?.let {
                if (beg) {
                    if (end) it.beg
                    else it.iso
                } else {
                    if (end) it.mid
                    else it.end
                }
            }
    }

}
