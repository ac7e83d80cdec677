/*
 * Turns Japanese lesson text into typing and display data. getJapaneseCharArrays expands each
 * coded kanji into its kana chars and builds a help array in step with them. getKKRI and
 * getDisplChars then walk that array one group at a time, building the romaji to type and the
 * chars to show. toRomajis picks the romaji options for one kana, using the char after it, and
 * toRomajiCounts sums them per index. The Char properties sort chars by code point range.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.keyboard.KeyboardType
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.animaltyping.text.toDisplChars
import com.wellaren.coqlib.isIdeogram
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.printwarning
import com.wellaren.coqlib.toNormalized

val Char.isRomaji: Boolean get() =  this < '\u0600'

private val Char.isHiragana: Boolean get() =  '\u3040' <= this && this <'\u30A0'

val Char.isJapaneseChar: Boolean get() = ('\u3000' <= this && this < '\u3040') || ('\u3040' <= this && this < '\u3100') ||
                                            ('\u3400' <= this && this < '\uA000') || ('\uFF00' <= this && this < '\uFFF0')

/**
 * Wider than isHiragana, so toHiragana shifts every char between the two upper bounds as kana.
 */
val Char.isKana: Boolean get() = '\u3040' <= this && this < '\u30FB'

private val smallKanas = setOf('ぁ', 'ぃ', 'ぅ', 'ぇ', 'ぉ', 'ゃ', 'ゅ', 'ょ')

/**
 * Kana above the hiragana range move down by the fixed distance between 'ァ' and 'ぁ', so 'カ'
 * becomes 'か'; any char outside isKana gives null.
 */
fun Char.toHiragana(): Char? {
    return if (this.isHiragana) this
    else if (this.isKana) (this - ('ァ'-'ぁ'))
    else null
}

private val Char.isSmallHiragana: Boolean get() = smallKanas.contains(this)

/**
 * After ん, a next letter in this set means only "nn" is offered.
 */
private val forcedNNRomas = setOf('a', 'i', 'u', 'e', 'o', 'y', 'n')

/**
 * Romajis(String) is a lookup that can give null, so each kana branch has its own fallback; next
 * only matters for っ, ん and small-kana pairs.
 */
internal fun Char.toRomajis(next: Char?, singleForceLowerCase: Boolean): Romajis {
    val hira = toHiragana()
    if (hira != null) {
        // っ doubles the first letter of the next kana's romaji.
        // ん depends on the next kana.
        // A kana followed by a small kana is looked up as a pair.
        // Otherwise the kana is looked up alone, and Romajis("?") is returned if not found.
        return if (hira == 'っ') {
            var r = Romajis(Roma("t"))
            if (next != null) {
                val nextHira = next.toHiragana()
                if (nextHira != null) {
                    val rom = Romajis(nextHira.toString())
                    if (rom == null) return r
                    val c = rom.roma0.roma.first()
                    // Only the first letter is doubled, so a next roma0 starting with k gives
                    // "kk"; a second doubled option is added only when roma1 starts with a
                    // different letter.
                    val doubled = Roma(c.toString()+c.toString(), false, true)
                    val rom1 = rom.roma1?.roma
                    if (rom1 != null) {
                        val c1 = rom1.first()
                        if (c1 == c) {
                            return Romajis(doubled)
                        }
                        return Romajis(doubled, Roma(c1.toString() + c1.toString(), false, true))
                    }
                    r = Romajis(doubled)
                }
            }
            r
        } else if (hira == 'ん') {
            if (next == null) return Romajis(Roma("nn"))
            else {
                val rom = next.toHiragana()?.let { Romajis(it.toString()) }
                // When next has no kana romaji, its own normalized char serves as the following
                // letter.
                val c = rom?.roma0?.roma?.first() ?: next.toNormalized(true)
                // Otherwise "n" plus the next letter comes first, then "nn", then "n" plus the
                // first letter of roma1 if any; before a kana whose only roma is "ka" the options
                // are "nk" and "nn".
                if (forcedNNRomas.contains(c)) return Romajis(Roma("nn"))
                else {
                    val c1 = rom?.roma1?.roma?.first()
                    val third = if (c1 != null) Roma("n"+c1, false, true) else null
                    return Romajis(Roma("n" + c, false, true), Roma("nn"), third)
                }
            }
        } else {
            if (next != null) {
                val nextHira = next.toHiragana()
                if (nextHira != null) {
                    if (nextHira.isSmallHiragana) {
                        // The pair is tried first, and if the lookup fails the kana is looked up
                        // alone below.
                        val rom = Romajis("" + hira + nextHira)
                        if (rom != null) return rom
                    }
                }
            }
            val rom = Romajis(hira.toString())
            if (rom != null) return rom
            printwarning("Did not find romajis for $this as hira $hira.")
            return Romajis(Roma("?"))
        }
    }else {
        // We directly output a Roma
        return Romajis(Roma(toNormalized(singleForceLowerCase).toString()),null, null,true)
    }
}

/**
 * The boolean is true only when a non-empty kanji takes the place of the char.
 */
fun Char.toDisplayedCharsAndFlagsToRemove(kanji: String?): CharDisplRes {
    return if (kanji == null) {
        CharDisplRes(listOf(DisplChar(this, null, 0L)), Flag2.tempRomaString or Flag2.tempAccentString, false)
    } else if (kanji.isEmpty()) {
        CharDisplRes(listOf(DisplChar(this, null, Flag2.tempKanaString)), Flag2.tempRomaString or Flag2.tempAccentString, false)
    }else {
        // The flags removed here combine tempRomaString and tempAccentString with tempKanaString, the
        // flag set on an empty-kanji char.
        CharDisplRes(kanji.toDisplChars(null, 0L), Flag2.tempKanaString or Flag2.tempRomaString or Flag2.tempAccentString, true)
    }
}

fun CharArray.getCodedKanjiAt(index0: Int): CodedKanji? {
    // The shortest coded kanji, such as "[漢|か]", takes five chars from index0.
    if (index0 + 4 >= size) return null // Too short to hold a coded kanji
    if (this[index0] != kanjiStartChar) return null
    if (this[index0+1].isRomaji) return null // The kanji part can't start with a romaji
    var codeEnd = index0
    var codeMid = index0
    for (i in index0+2..< size) {
        val c = this@getCodedKanjiAt.getOrNull(i)
        if (c == null) {
            break
        } else {
            // Every kanjiMidChar before the end moves codeMid, so the last one wins.
            if (c == kanjiMidChar) codeMid = i
            if (c == kanjiEndChar) {
                codeEnd = i
                // At least one char must lie between the start and middle markers, and at least
                // one kana between the middle and end markers.
                if (codeMid < index0+2 || codeEnd < codeMid+2) {
                    printerror("Bad kanji coding, | not found or missing element.")
                    return null
                }
                val kanji = this@getCodedKanjiAt.copyOfRange(index0+1, codeMid).joinToString("")
                val kanas = this@getCodedKanjiAt.copyOfRange(codeMid+1, codeEnd).toList()
                // Only the last kana carries the kanji, the others get an empty help.
                val helps = List(kanas.size) { j -> if (j < kanas.size-1) "" else kanji }
                // For "[漢|かん]" at 0, codeMid is 2 and codeEnd is 5: kanas か and ん, helps "" and
                // "漢", the six coded chars, and 6 as the index to resume from.
                return CodedKanji(kanas,
                                        helps,
                                        this@getCodedKanjiAt.copyOfRange(index0, codeEnd+1),
                                        codeEnd+1)
            }
        }
    }
    printerror("Bad kanji coding, < found but no >")
    return null
}

/**
 * Gathers chars from index until a group closes. A non-empty help closes a kanji group, and a null
 * help closes a plain kana group, unless the last roma was double. An empty help keeps the group
 * open. For the kanas of [漢|かん] it returns 漢, かん and indexCount 2. Running out of chars gives a
 * "?" group of one.
 */
internal fun CharArray.getKKRI(index: Int,
                               helpArray: Array<String?>?,
                               uppercased: Boolean): KKRI {
    var kanas = ""
    var romas = ""
    var isDoubleFlag = false
    var last = index + 1
    for (j in index..<size) {
        val c = this@getKKRI[j]
        kanas += c
        if (!isDoubleFlag) {
            val japChar = JapChar(c, this.getOrNull(j + 1), null, null, false)
            val roma = japChar.romajis.roma0
            val str = if (roma.giveLast) roma.roma.dropLast(1) else roma.roma
            romas += if (uppercased) str.uppercase() else str
            isDoubleFlag = japChar.romajis.roma0.isDouble
        } else {
            // This char was already typed with the doubled previous one.
            isDoubleFlag = false
        }
        val reading = helpArray?.get(j)
        last = j + 1
        if (reading != null) {
            if (reading.isEmpty()) continue // can be a trailing one.
            return KKRI(reading, kanas, romas, last-index)
        }
        if (isDoubleFlag) continue
        return KKRI(null, kanas, romas, last-index)

    }
    printerror("No end ?")
    return KKRI("?", "?", "?", 1)
}

/**
 * Returns the display chars for the group at index and the index after it. With romajiDown, romas
 * are the main text, kanas the companion text, and helpArray is ignored. Otherwise the kanji, or
 * else the kanas, are main, with kanas or, under romaFuri, romas as companion. hideFuri drops the
 * companion text.
 */
fun CharArray.getDisplChars(index: Int,
                            helpArray: Array<String?>?,
                            hideFuri: Boolean,
                            romajiDown: Boolean,
                            upperCased: Boolean,
                            romaFuri: Boolean,
                            nodeFlags: Long): Pair<List<DisplChar>, Int> {
    if (index >= size) {printerror("Overflow"); return (emptyList<DisplChar>() to index)}
    val c = this@getDisplChars[index]
    val isKana = c.isKana
    if (isKana) {
        val kkriI = getKKRI(index, if (romajiDown) null else helpArray , upperCased)
        if (romajiDown) {
            val lines = kkriI.romas.toDisplChars(if (hideFuri) null else kkriI.kanas, nodeFlags)
            return (lines to (index+kkriI.indexCount))
        } else {
            val kanji = kkriI.kanji
            if (kanji == null) { // No kanji
                val lines = kkriI.kanas.toDisplChars( if (!hideFuri && romaFuri) kkriI.romas else null, nodeFlags)
                return (lines to (index+kkriI.indexCount))
            } else {
                val lines = kanji.toDisplChars( if (hideFuri) null else (if (romaFuri) kkriI.romas else kkriI.kanas), nodeFlags)
                return (lines to (index+kkriI.indexCount))
            }
        }
    } else {
        // With romajiDown a 'ー' is shown as '-', and the original mark is kept as companion text
        // unless hideFuri is set.
        val dchar = if (romajiDown && c == 'ー') DisplChar('-', if (hideFuri) null else c.toString(), nodeFlags) else DisplChar(c, null, nodeFlags)
        return (listOf(dchar) to (index+1))
    }
}

/**
 * Gives each char's typeCount and their total. A roma0 marked double also covers the next char, so
 * its count is stored at that next index and the first index keeps 0.
 */
fun CharArray.toRomajiCounts(): Pair<IntArray, Int> {
    if (this.isEmpty()) return IntArray(0) to 0
    val cs = IntArray(size) {0}
    var total = 0
    var i= 0
    while(true) {
        val c = this[i]
        val next = this.getOrNull(i + 1)
        val romajis = c.toRomajis(next, false)
        if (romajis.roma0.isDouble) i++
        total += romajis.typeCount
        cs[i] = romajis.typeCount
        i++
        if (i >= this.size)  break
    }
    return cs to total
}

/**
 * Returns three things: the chars with coded kanjis expanded into kanas, the same chars after
 * trimedOfExtraPoncts, and the helps returned with them. The helps are kept only when a coded
 * kanji or an ideogram was seen. Uppercasing happens before parsing, and input shorter than two
 * chars gives empty arrays.
 */
fun String.getJapaneseCharArrays(asUpperCased: Boolean, kbType: KeyboardType): Triple<CharArray, CharArray, Array<String?>?> {
    val text = if (asUpperCased) this.uppercase() else this
    val cs = text.toCharArray()
    if (cs.size < 2) return Triple(charArrayOf(), charArrayOf(), null)
    var helpFlag = false
    val refChars = ArrayList<Char>()
    val refHelps = ArrayList<String?>()
    var i = 0
    while (i < cs.size) {
        val codedKanji = cs.getCodedKanjiAt(i)
        if (codedKanji != null) {
            refChars.addAll(codedKanji.kanas)
            refHelps.addAll(codedKanji.helps)
            i = codedKanji.nextIndex // We jump over the whole coded kanji
            helpFlag = true  // There is a furi
        } else {
            val isJapanese = cs[i].isJapaneseChar
            var j = i + 1
            while (j < cs.size) {
                val c = cs[j]
                // A run ends where Japanese and other chars meet, or before a kanjiStartChar, so
                // the next pass tries to parse a coded kanji there; a '[' that fails to parse is
                // kept as a plain char.
                if (isJapanese != c.isJapaneseChar || c == kanjiStartChar) break
                else j++
            }
            val string = cs.copyOfRange(i, j).toList()
            if (isJapanese && string.any { it.isIdeogram }) helpFlag = true // Contains kanjis
            refChars.addAll(string)
            // refHelps keeps one entry per char of refChars.
            for (k in string.indices) {refHelps.add(null)}
            i = j
        }
    }
    val (chars, helps) = refChars.trimedOfExtraPoncts(kbType, refHelps)
    return Triple(refChars.toCharArray(), chars, if (helpFlag) helps else null)
}

/**
 * Markers of a coded kanji, written as [kanji|kanas].
 */
private val kanjiEndChar = ']'
private val kanjiMidChar = '|'
private val kanjiStartChar = '['
