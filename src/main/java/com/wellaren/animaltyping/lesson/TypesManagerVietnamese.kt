/*
 * Turns Vietnamese text into Telex keystroke units and runs a typing lesson over them.
 * getVietSylAt cuts one unit out of the text at an index. A unit is either a precomposed vowel (or
 * the pair ươ) with up to two trailing letters, or any other single character, and its Telex
 * spelling comes from telexOfChar. TypesManagerVietnamese walks the trimmed text with three
 * separate cursors: nextIndex for the syllable being typed, and nextGhostIndex and nextRefIndex
 * for display. submitTyped passes keys to the current VietSyl and moves to the next unit only when
 * that unit reports completion. toAccentuated maps base letters plus Telex keys back to the
 * precomposed character through charsOfTelexStr.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.keyboard.KeyboardType
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.animaltyping.text.toDisplChars
import com.wellaren.animaltyping.user.CharStats
import com.wellaren.coqlib.incrCounterAt
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.toNormalized

/**
 * "Vietnamese" type manager. Doesn't use combi, accentuated chars or DEL.
 * */
class TypesManagerVietnamese(
    content: String,
    private val charStats: CharStats,
    keyboardType: KeyboardType
) : TypesManager {
    private val refCharArray = content.toCharArray()
    /**
     * Everything below parses, counts and serves this trimmed array; only fullCharArraySize
     * reflects the untrimmed content.
     */
    private val charArray =
        refCharArray.trimedOfExtraPoncts(keyboardType)
    /**
     * Points just past the syllable held in toTypeViet, because setNextToType advances it as soon
     * as a syllable becomes current; TypingResult reports this value.
     */
    private var nextIndex = 0
    private var toTypeViet = VietSyl.defaultSyl
    override val fullCharArraySize = refCharArray.size
    override val trimedCharArraySize = charArray.size
    /**
     * Sum of typeCount over all units, i.e. the keys the whole lesson needs; for "ăn" that is 3
     * (a, w, n).
     */
    override val totalTypeCount = charArray.getVietCount()
    override var cannotBeTyped = false
    /**
     * This and nextRefIndex are display cursors kept apart from nextIndex; every read of
     * nextGhostChars or nextRefChars moves its own cursor, so reading a getter twice skips a unit.
     */
    override var nextGhostIndex = 0
        private set
    private var nextRefIndex = 0

    override val toType
        get() = toTypeViet.toType()
    override val toTypeAccentuated: Pair<Char, Char>? = null
    override var hasFinished = false
        private set

    /**
     * Low two bits of the previous keystroke's mod, kept to tell whether the modifier state
     * changed between keys.
     */
    private var lastMod = 0

    /**
     * Must stay below the property initializers, since Kotlin runs them and init blocks in textual
     * order and charArray and nextIndex must exist before the first syllable is parsed.
     */
    init {
        setNextToType()
    }

    /**
     * When the text is used up, only hasFinished changes and toTypeViet keeps the last syllable.
     */
    private fun setNextToType() {
        cannotBeTyped = false
        if (nextIndex >= charArray.size) {
            hasFinished = true
            return
        }
        val viet = charArray.getVietSylAt(nextIndex)
        toTypeViet = viet
        nextIndex += viet.indexCount
    }

    override fun getToTypeCombin(wanted: Boolean): String? = null

    override fun submitDelete() = 0L // does not support DEL


    /**
     * Returns one unit per read, drawn with the transparent flag, or null past the end.
     */
    override val nextGhostChars: List<DisplChar>? get() {
        if (nextGhostIndex >= charArray.size) {
            return null
        }
        val viet = charArray.getVietSylAt(nextGhostIndex)
        val chars = viet.syll.toDisplChars(null, Flag2.transparentString)
        nextGhostIndex += viet.indexCount
        return chars
    }

    /**
     * Gathers one word by appending units while the next char is a letter; a unit that starts with
     * a non-letter is returned alone. For "ăn," the first read yields "ăn" with its Telex "awn"
     * attached, because it needs 3 keys, and the next read yields ",".
     */
    override val nextRefChars: List<DisplChar>? get() {
        var index = nextRefIndex
        if (index >= charArray.size) {
            return null
        }
        var refTyped = ""
        var i = 0
        var hasAlts = false
        var refStr = ""
        do {
            val viet = charArray.getVietSylAt(index)
            // Only mapped units need more than one key, so the Telex spelling is attached only to
            // words holding accented or modified letters.
            if (viet.typeCount > 1) hasAlts = true
            i += viet.indexCount
            refTyped += viet.telexSyll
            refStr += viet.syll
            // a ponct ends the word
            if (!charArray[index].isLetter()) break
            index += viet.indexCount
        } while (index < charArray.size && charArray[index].isLetter())
        val dChars = refStr.toDisplChars(if (hasAlts) refTyped else null, Flag2.smallFuri or Flag2.fullFuri)
        // i sums the same counts index moved over, including the breaking unit, so the cursor
        // lands on the next word.
        nextRefIndex += i
        return dChars
    }
    override val charFrequencies: List<Pair<Char, Int>> get() {
        // Insertion order is kept, so letters with equal counts stay in first-seen order after the
        // stable descending sort.
        val hash = linkedMapOf<Char, Int>()
        var i = 0
        do {
            val viet = charArray.getVietSylAt(i)
            // Counts Telex keys rather than shown text: "ắ" adds a, w and s.
            viet.telexSyll.lowercase().forEach { hash.incrCounterAt(it) }
            i += viet.indexCount
        } while (i < charArray.size)
        return hash.toList().sortedByDescending { it.second }
    }

    override fun submitTyped(typed: Char, time: Float, mod: Int): TypingResult? {
        // A null pair from the syllable ends the call before anything is recorded in charStats.
        val right = toTypeViet.submitChar(typed) ?: return null
        // True only when bits 0-1 of mod are set and differ from the previous key: mod 1 after 0
        // gives true, mod 1 after 1 gives false.
        val modified = (mod and 3).let {
            it != 0 && it != lastMod
        }
        lastMod = mod and 3
        charStats.add(typed, time, modified)
        // An unfinished syllable scores 0 and stays current.
        if (!right.second) return TypingResult(
            0, nextIndex, Flag2.tempRomaString, right.first)
        // Built before setNextToType so it carries the finished syllable's typeCount and the
        // current nextIndex before both move on.
        val result = TypingResult(
            toTypeViet.typeCount,
            nextIndex,
            Flag2.tempRomaString,
            right.first)
        setNextToType()
        return result
    }
}

/**
 * type     | as  | af  | ax  | ar  | aj  | aw  | aas | aaf | aax | aar   | aaj

  new chars | á   | à   | ã   | ả   | ạ   | ă   | ấ   | ầ   | ẫ   | ẩ     | ậ
 */

fun CharArray.getVietCount(): Int {
    // Sums typeCount unit by unit from index 0; the first unit is parsed before the size check, so
    // an empty array sends that call into the overflow branch of getVietSylAt.
    var type = 0
    var index = 0

    while (true) {
        val vietSyl = getVietSylAt(index)

        type += vietSyl.typeCount
        index += vietSyl.indexCount

        if (index >= size) break
    }

    return type
}

/**
 * Maps each lowercase precomposed vowel, the pair ươ and đ to its base letters, modifier key (w,
 * a, e, o or d) and tone key (s, f, x, r or j), from which getVietSylAt builds Telex spellings.
 */
private val telexOfChar = mapOf(
    "đ" to Telex("d", 'd', null),

    "á" to Telex("a", null, 's'),
    "à" to Telex("a", null, 'f'),
    "ã" to Telex("a", null, 'x'),
    "ả" to Telex("a", null, 'r'),
    "ạ" to Telex("a", null, 'j'),

    "ă" to Telex("a", 'w', null),
    "ắ" to Telex("a", 'w', 's'),
    "ằ" to Telex("a", 'w', 'f'),
    "ẵ" to Telex("a", 'w', 'x'),
    "ẳ" to Telex("a", 'w', 'r'),
    "ặ" to Telex("a", 'w', 'j'),

    "â" to Telex("a", 'a', null),
    "ấ" to Telex("a", 'a', 's'),
    "ầ" to Telex("a", 'a', 'f'),
    "ẫ" to Telex("a", 'a', 'x'),
    "ẩ" to Telex("a", 'a', 'r'),
    "ậ" to Telex("a", 'a', 'j'),

    "é" to Telex("e", null, 's'),
    "è" to Telex("e", null, 'f'),
    "ẽ" to Telex("e", null, 'x'),
    "ẻ" to Telex("e", null, 'r'),
    "ẹ" to Telex("e", null, 'j'),

    "ê" to Telex("e", 'e', null),
    "ế" to Telex("e", 'e', 's'),
    "ề" to Telex("e", 'e', 'f'),
    "ễ" to Telex("e", 'e', 'x'),
    "ể" to Telex("e", 'e', 'r'),
    "ệ" to Telex("e", 'e', 'j'),

    "í" to Telex("i", null, 's'),
    "ì" to Telex("i", null, 'f'),
    "ĩ" to Telex("i", null, 'x'),
    "ỉ" to Telex("i", null, 'r'),
    "ị" to Telex("i", null, 'j'),

    "ó" to Telex("o", null, 's'),
    "ò" to Telex("o", null, 'f'),
    "õ" to Telex("o", null, 'x'),
    "ỏ" to Telex("o", null, 'r'),
    "ọ" to Telex("o", null, 'j'),

    "ơ" to Telex("o", 'w', null),
    "ớ" to Telex("o", 'w', 's'),
    "ờ" to Telex("o", 'w', 'f'),
    "ỡ" to Telex("o", 'w', 'x'),
    "ở" to Telex("o", 'w', 'r'),
    "ợ" to Telex("o", 'w', 'j'),

    "ô" to Telex("o", 'o', null),
    "ố" to Telex("o", 'o', 's'),
    "ồ" to Telex("o", 'o', 'f'),
    "ỗ" to Telex("o", 'o', 'x'),
    "ổ" to Telex("o", 'o', 'r'),
    "ộ" to Telex("o", 'o', 'j'),

    "ú" to Telex("u", null, 's'),
    "ù" to Telex("u", null, 'f'),
    "ũ" to Telex("u", null, 'x'),
    "ủ" to Telex("u", null, 'r'),
    "ụ" to Telex("u", null, 'j'),

    "ư" to Telex("u", 'w', null),
    "ứ" to Telex("u", 'w', 's'),
    "ừ" to Telex("u", 'w', 'f'),
    "ữ" to Telex("u", 'w', 'x'),
    "ử" to Telex("u", 'w', 'r'),
    "ự" to Telex("u", 'w', 'j'),

    "ươ" to Telex("uo", 'w', null),
    "ướ" to Telex("uo", 'w', 's'),
    "ườ" to Telex("uo", 'w', 'f'),
    "ưỡ" to Telex("uo", 'w', 'x'),
    "ưở" to Telex("uo", 'w', 'r'),
    "ượ" to Telex("uo", 'w', 'j'),

    "ý" to Telex("y", null, 's'),
    "ỳ" to Telex("y", null, 'f'),
    "ỹ" to Telex("y", null, 'x'),
    "ỷ" to Telex("y", null, 'r'),
    "ỵ" to Telex("y", null, 'j'),
)

/**
 * A char from firstFinal right after the vowel joins the unit, and only then may one char from
 * secondFinal follow, as in nh or ng; vowels are included, so "ái" is one unit.
 */
private val firstFinal = setOf('a', 'e', 'i', 'o', 'u', 'c', 'm', 'n', 'p', 't', 'y')
private val secondFinal = setOf('h', 'g')

private val finalVowells = setOf('a', 'e', 'i', 'o', 'u')

private val finalConsonants = setOf("c", "ch", "m", "n", "ng", "nh", "p", "t", "y")

/**
 * Example "ánh": á maps to a with tone s, then n and h follow, giving Telex "asnh", text "ánh",
 * indexCount 3 and typeCount 4.
 */
fun CharArray.getVietSylAt(index: Int): VietSyl {
    // An out-of-range index is logged and answered with the default syllable instead of throwing.
    if (index >= size) {
        printerror("Overflow $index, size $size.")
        return VietSyl.defaultSyl
    }

    var vowellChar: Char? = null

    val firstChar = this[index].toNormalized(false)

    val firstVowellAt = firstChar.toString().lowercase()

    // Only the first char is lowercased for the lookup, so the pair key matches only when the
    // second char is lowercase.
    val firstSym = getOrNull(index + 1)?.toNormalized(true)

    val firstVowellAndSymAt = if (firstSym != null) "$firstVowellAt$firstSym" else firstVowellAt

    // The two-char key is tried first so ươ forms one unit typed "uow"; otherwise the first char
    // is looked up alone.
    var telex = telexOfChar[firstVowellAndSymAt]

    if (telex == null)
        telex = telexOfChar[firstChar.toString().lowercase()]

    // Any char outside the table, including plain unaccented letters and punctuation, is one char
    // typed with one key.
    if (telex == null) { // if not in Viet dictionary
        val utf = firstChar.toString()
        return VietSyl(firstChar, null, null, null, null, null, utf, utf, 1, 1)
    }

    // Keeps the source char's case on the base letter, so "Á" yields Telex "As".
    var newVowell = if (firstChar.isUpperCase()) telex.letters.first().uppercaseChar()
                    else telex.letters.first()

    // 2 letters type
    vowellChar = telex.letters.getOrNull(1)

    var possibleTelex: String

    var possibleUtf: String

    // if get first and second Sym
    if (firstSym != null && vowellChar != null) {
        // Only the "uo" entries have a second letter, so this branch handles ươ and its toned
        // forms and keeps both source chars.
        possibleTelex = "$newVowell$vowellChar"

        possibleUtf = "$firstChar$firstSym"
    }
    else {
        possibleTelex = "$newVowell"

        possibleUtf = firstChar.toString()
    }

    // Modifier comes before tone, matching the key order in charsOfTelexStr; ườ becomes "uowf".
    if (telex.acc != null)
        possibleTelex += telex.acc
    if (telex.ton != null)
        possibleTelex += telex.ton

    // đ takes no final letters: one char, Telex "dd", two keys.
    if (telex.letters == "d") {
        return VietSyl(newVowell, null, telex.acc, null, null, null, possibleTelex, possibleUtf, 1, possibleTelex.length)
    }

    var finalFirstConsonant: Char? = null
    var finalSecondConsonant: Char? = null

    // Chars consumed so far, 1 or 2 for ươ; i2 points right after them.
    var indexCount = telex.letters.length
    val i2 = indexCount + index
    finalFirstConsonant = getOrNull(i2)

    if (finalFirstConsonant != null && finalFirstConsonant in firstFinal) {
        possibleTelex += finalFirstConsonant
        possibleUtf += finalFirstConsonant

        finalSecondConsonant = getOrNull(i2 + 1)
        if (finalSecondConsonant != null && finalSecondConsonant in secondFinal) {

            possibleTelex += finalSecondConsonant
            possibleUtf += finalSecondConsonant

            indexCount += 2
            return VietSyl(newVowell, vowellChar, telex.acc, telex.ton, finalFirstConsonant, finalSecondConsonant, possibleTelex, possibleUtf, indexCount, possibleTelex.length)
        }

        indexCount += 1

        return VietSyl(newVowell, vowellChar, telex.acc, telex.ton, finalFirstConsonant, null, possibleTelex, possibleUtf, indexCount, possibleTelex.length)
    }

    return VietSyl(newVowell, vowellChar, telex.acc, telex.ton, null, null, possibleTelex, possibleUtf, indexCount, possibleTelex.length)
}

/**
 * Inverse of telexOfChar, keyed by Telex spelling and read by toAccentuated.
 */
private val charsOfTelexStr = mapOf(
    "dd" to "đ",

    "as" to "á",
    "af" to "à",
    "ax" to "ã",
    "ar" to "ả",
    "aj" to "ạ",

    "aw" to "ă",
    "aws" to "ắ",
    "awf" to "ằ",
    "awx" to "ẵ",
    "awr" to "ẳ",
    "awj" to "ặ",

    "aa" to "â",
    "aas" to "ấ",
    "aaf" to "ầ",
    "aax" to "ẫ",
    "aar" to "ẩ",
    "aaj" to "ậ",

    "es" to "é",
    "ef" to "è",
    "ex" to "ẽ",
    "er" to "ẻ",
    "ej" to "ẹ",

    "ee" to "ê",
    "ees" to "ế",
    "eef" to "ề",
    "eex" to "ễ",
    "eer" to "ể",
    "eej" to "ệ",

    "is" to "í",
    "if" to "ì",
    "ix" to "ĩ",
    "ir" to "ỉ",
    "ij" to "ị",

    "os" to "ó",
    "of" to "ò",
    "ox" to "õ",
    "or" to "ỏ",
    "oj" to "ọ",

    "ow" to "ơ",
    "ows" to "ớ",
    "owf" to "ờ",
    "owx" to "ỡ",
    "owr" to "ở",
    "owj" to "ợ",

    "oo" to "ô",
    "oos" to "ố",
    "oof" to "ồ",
    "oox" to "ỗ",
    "oor" to "ổ",
    "ooj" to "ộ",

    "us" to "ú",
    "uf" to "ù",
    "ux" to "ũ",
    "ur" to "ủ",
    "uj" to "ụ",

    "uw" to "ư",
    "uws" to "ứ",
    "uwf" to "ừ",
    "uwx" to "ữ",
    "uwr" to "ử",
    "uwj" to "ự",

    "uow" to "ươ",
    "uows" to "ướ",
    "uowf" to "ườ",
    "uowx" to "ưỡ",
    "uowr" to "ưở",
    "uowj" to "ượ",

    "ys" to "ý",
    "yf" to "ỳ",
    "yx" to "ỹ",
    "yr" to "ỷ",
    "yj" to "ỵ",
)

/**
 * Adds the acc and/or ton keys to the lowercased receiver, looks the result up and restores an
 * uppercase first letter: "A" with 'w' and 's' gives "aws", then "ắ", then "Ắ". Unknown
 * combinations are logged and the receiver is returned unchanged, and first() throws on an empty
 * receiver.
 */
fun String.toAccentuated(acc: Char?, ton: Char?): String {
    val lowerCaseStr = lowercase()
    val isUpperCase = first().isUpperCase()

    if (ton == null) {
        if (acc == null) return this

        val str = charsOfTelexStr[lowerCaseStr + acc] ?: run {
            printerror(lowerCaseStr + acc + " not in telex list.")
            return this
        }

        return if (isUpperCase && str.isNotEmpty())
                    (str.get(0).uppercaseChar() + str.substring(1))
                else str
    }
    else if (acc == null) {

        val str = charsOfTelexStr[lowerCaseStr + ton] ?: run {
            printerror(lowerCaseStr + ton + " not in telex list.")
            return this
        }

        return if (isUpperCase && str.isNotEmpty())
            (str.get(0).uppercaseChar() + str.substring(1))
        else str
    }


    val str = charsOfTelexStr[lowerCaseStr + acc + ton] ?: run {
        printerror(lowerCaseStr + acc + ton + " not in telex list.")
        return this
    }

    return if (isUpperCase && str.isNotEmpty())
        (str.get(0).uppercaseChar() + str.substring(1))
    else str
}
