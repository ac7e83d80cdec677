/*
 * Holds one kana with its following kana and optional kanji, and derives its romaji spellings.
 * Display either shows the romaji still to type, or the kana or kanji together with a flag mask to
 * clear. When the chosen romaji is a double that covers this kana and the next, the next
 * character's display is merged in.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.animaltyping.text.toDisplChars
import com.wellaren.coqlib.printerror

class JapChar(
    val refChar: Char,
    val nextRefChar: Char?,

    val kanji: String?,
    val kanji2: String?,
    singleForceLowerCase: Boolean,
) {
    val hira = refChar.toHiragana()
    var romajis: Romajis = refChar.toRomajis(next = nextRefChar, singleForceLowerCase)

    fun toDisplayedChars(romajiDown: Boolean, wantUpperCased: Boolean): Pair<List<DisplChar>, Long> {
        if (romajiDown) {
            return getMissingRomajisToDisplay(showMissingRomajisUpperCase = wantUpperCased).toDisplChars(null, 0L) to Flag2.tempRomaString
        }

        // A double romaji spans this kana and the next, so it cannot be shown without nextRefChar;
        // an empty list and a zero mask are returned.
        if (romajis.usedRoma.isDouble && nextRefChar == null) return run {
            printerror("Double without nextRefChar.")
            emptyList<DisplChar>() to 0L
        }

        return if (!romajis.usedRoma.isDouble) {
            val res = refChar.toDisplayedCharsAndFlagsToRemove(kanji)
            res.displChars to res.toRemoveFlags
        } else {
            val nextRes = nextRefChar!!.toDisplayedCharsAndFlagsToRemove(kanji2)
            // A final kanji for the next character is shown alone; otherwise both character lists
            // are joined, and only this character's flags are kept.
            if (nextRes.finalKanji) {
                nextRes.displChars to nextRes.toRemoveFlags
            } else {
                val res = refChar.toDisplayedCharsAndFlagsToRemove(kanji)
                (res.displChars + nextRes.displChars) to res.toRemoveFlags
            }
        }
    }

    private fun getMissingRomajisToDisplay(showMissingRomajisUpperCase: Boolean): String {
        return if (romajis.isSingleRomaji()) {
            // The long-vowel mark shows the first letter of its romaji instead of the mark itself.
            if (refChar == '\u30fc') romajis.roma0.roma.first().toString()
            else refChar.toString()
        } else {
            val fullCh = if (showMissingRomajisUpperCase) romajis.roma0.roma.uppercase() else romajis.roma0.roma
            val usedRoma = romajis.usedRoma
            // With combine index 0, only the last letter is missing; otherwise the typed prefix is
            // cut off, and for "nn" the trailing n is dropped as well.
            val miss = if (romajis.usedCombineIndex == 0) fullCh.last().toString() else fullCh.drop(romajis.typedRomajisAsRoma0.length).let {roma -> if (usedRoma.roma == "nn") roma.dropLast(1) else roma }
            // giveLast trims one more letter from the end.
            if (usedRoma.giveLast) miss.dropLast(1) else miss
        }
    }

    companion object {
        val errorJapChar = JapChar('\u274c', null, null, null, false)
    }
}
