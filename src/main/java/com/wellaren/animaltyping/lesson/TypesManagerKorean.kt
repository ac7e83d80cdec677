/*
 * Runs a typing lesson over Korean text one syllable at a time, where each syllable is entered as
 * the jamo sequence of its Hangul long form. The constructor counts all jamo and loads the first
 * syllable. submitTyped then appends each accepted key to jamosTyped, shows a partly composed
 * glyph while the syllable is incomplete, and advances with setNextToType once it matches. The
 * top-level tables list initial, medial and final jamo in the index order used by charFromIndexes,
 * and reduceToHangulOrJamo parses a typed jamo string back into one displayable character.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.animaltyping.user.CharStats
import com.wellaren.coqlib.incrCounterAt
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.toNormalized

class TypesManagerKorean(content: String, private val charStats: CharStats): TypesManager {
    override var hasFinished = false
        private set
    /**
     * Set by toType when jamosTyped is no longer a proper prefix of the current syllable, and
     * cleared by setNextToType; while true, submitTyped types toType in place of the pressed key.
     */
    override var cannotBeTyped = false
    override var nextGhostIndex = 0
        private set
    override val toTypeAccentuated: Pair<Char, Char>? = null
    /**
     * Sum of the long-form lengths of all syllables, so it counts jamo keystrokes rather than
     * characters.
     */
    override val totalTypeCount: Int
    override val fullCharArraySize: Int
    override val trimedCharArraySize: Int

    override val toType: Char
        get() {
            // Only a proper prefix has a next jamo. With nothing typed and an indexed syllable,
            // the whole initial consonant comes from firstJaeumsChar, e.g. initial index 1 gives
            // 'ㄲ' instead of the first character of long.
            if (jamosTyped.length < toTypeHangul.long.length &&
                toTypeHangul.long.startsWith(jamosTyped)){
                if (jamosTyped.isEmpty()) {
                    toTypeHangul.indexed?.let { indexed ->
                        return firstJaeumsChar[indexed.firstJaeumIndex]
                    }
                }
                return toTypeHangul.long[jamosTyped.length]
            }else {
                printerror("Bad jamosTyped")
                cannotBeTyped = true
                return '?'
            }
        }

    /**
     * Points one past the syllable held in toTypeHangul, because setNextToType increments it right
     * after loading; results report it as is.
     */
    private var nextIndex = 0
    private val refCharArray: CharArray
    private val charArray: CharArray


    private var toTypeHangul = Hangul('?')
    private var jamosTyped = ""

    init{
        refCharArray = content.toCharArray()
        charArray = refCharArray
        var _totalTypeCount = 0
        for (c in charArray){
            val hangul = Hangul(c)
            _totalTypeCount += hangul.long.length
        }
        totalTypeCount = _totalTypeCount
        // Loads the first syllable, or sets hasFinished at once for empty content.
        setNextToType()
        trimedCharArraySize = charArray.size
        fullCharArraySize = charArray.size

    }

    private fun setNextToType(){
        cannotBeTyped = false
        jamosTyped = ""
        if(nextIndex >= charArray.size){
            hasFinished = true
            return
        }
        toTypeHangul = Hangul(charArray[nextIndex])
        nextIndex++
    }

    override fun submitTyped(typed: Char, time: Float, mod: Int): TypingResult? {
        val typedNormalized = if(cannotBeTyped){
            toType.toNormalized(false)
        } else {
            typed.toNormalized(false)
        }

        // A double initial pressed as one key, such as 'ㄲ', is expanded to its two-jamo spelling
        // "ㄱㄱ" through doubleFirstJaeumIndices and firstJaeumsLong, but only at the start of a
        // syllable.
        val typedStr = if(jamosTyped.isEmpty()){
            doubleFirstJaeumIndices[typedNormalized]?.let{firstJaeumsLong[it]} ?: typedNormalized.toString()
        } else{
            typedNormalized.toString()
        }
        // A key is accepted only if the result is still a prefix of the syllable's long form;
        // otherwise null is returned and jamosTyped stays unchanged.
        val futureJamosTyped = jamosTyped + typedStr
        if (futureJamosTyped.length <= toTypeHangul.long.length &&
            toTypeHangul.long.startsWith(futureJamosTyped)
        ){
            jamosTyped = futureJamosTyped

            // Keep only the two lowest modifier bits.
            val newMod = mod and 3
            // A modifier counts as used when it is nonzero and differs from the previous accepted
            // key's bits; e.g. mod 1 after lastMod 1 is not counted, while mod 2 after 1 is.
            val usedMod = (newMod != 0) && (lastMod xor newMod != 0)
            lastMod = newMod
            charStats.add(typedNormalized, time, usedMod)

            // Syllable complete. typeCount counts its jamos, and nextIndex already points past
            // it.
            if (futureJamosTyped == toTypeHangul.long){
                val newDisplChars = listOf(
                    DisplChar(
                        toTypeHangul.refChar,
                        null, 0L
                    )
                )
                // typeCount credits every jamo of the syllable at once, so partial results report
                // zero and the completed syllables add up to totalTypeCount.
                val result = TypingResult(
                    typeCount = toTypeHangul.long.length,
                    nextIndex,
                    flagsToRemove = Flag2.tempKanaString,
                    displChars = newDisplChars
                )
                // Must come after building the result, since it replaces toTypeHangul and moves
                // nextIndex on.
                setNextToType()
                return result
            }
            else{
                // Shows the incomplete syllable as one glyph, e.g. "ㄱㅏ" becomes '가', flagged with
                // tempKanaString; each result also lists tempKanaString in flagsToRemove.
                val partlyTyped = reduceToHangulOrJamo(jamosTyped)
                return if (partlyTyped != null){
                    val newDisplChars = listOf(
                        DisplChar(
                            partlyTyped,
                            null, Flag2.tempKanaString
                        )
                    )
                    TypingResult(
                        typeCount = 0,
                        nextIndex,
                        flagsToRemove = Flag2.tempKanaString,
                        displChars = newDisplChars,
                    )
                } else{
                    printerror("Cannot create hangul with $jamosTyped.")
                    return null
                }
            }
        }else {
            return null
        }
    }

    /**
     * Deletion is not handled here: nothing is undone and 0 is returned.
     */
    override fun submitDelete(): Long {
        return 0
    }

    /**
     * Modifier bits of the last accepted key, compared in submitTyped.
     */
    private var lastMod = 0
    /**
     * Each read returns the next character as a one-item transparent list and advances
     * nextGhostIndex, so reading has a side effect; null after the end.
     */
    override val nextGhostChars: List<DisplChar>? get() {
        if(nextGhostIndex >= charArray.size) return null

        val chars = listOf(
            DisplChar(
                charArray[nextGhostIndex],
                null, Flag2.transparentString
            )
        )
        nextGhostIndex++
        return chars
    }

    /**
     * Every jamo of each syllable's long form is passed to incrCounterAt on the map being built,
     * and the pairs are sorted by their second value, largest first.
     */
    override val charFrequencies get() =
        buildMap {
            for (c in charArray){
                val s = Hangul(c).long
                for(i in s.indices){
                    incrCounterAt(s[i])
                }
            }
        }.toList().sortedByDescending {
            it.second
        }

    override fun getToTypeCombin(wanted: Boolean) = null

    private var nextRefIndex=0
    /**
     * Works like nextGhostChars but with its own counter and no flags.
     */
    override val nextRefChars: List<DisplChar>? get() {
        if(nextRefIndex >= charArray.size) return null
        val refChars = listOf(
            DisplChar(
                charArray[nextRefIndex],
                null, 0L
            )
        )
        nextRefIndex++
        return refChars
    }
}

/**
 * Initial consonants in index order 0 to 18, double consonants spelled as two jamo; index i pairs
 * with firstJaeumsChar[i].
 */
internal val firstJaeumsLong = arrayOf(
    "ㄱ",
    "ㄱㄱ",
    "ㄴ",
    "ㄷ",
    "ㄷㄷ",
    "ㄹ",
    "ㅁ",
    "ㅂ",
    "ㅂㅂ",
    "ㅅ",
    "ㅅㅅ",
    "ㅇ",
    "ㅈ",
    "ㅈㅈ",
    "ㅊ",
    "ㅋ",
    "ㅌ",
    "ㅍ",
    "ㅎ",
)

/**
 * The same 19 initials as single characters, used to show an initial alone.
 */
private val firstJaeumsChar = arrayOf(
    'ㄱ',
    'ㄲ',
    'ㄴ',
    'ㄷ',
    'ㄸ',
    'ㄹ',
    'ㅁ',
    'ㅂ',
    'ㅃ',
    'ㅅ',
    'ㅆ',
    'ㅇ',
    'ㅈ',
    'ㅉ',
    'ㅊ',
    'ㅋ',
    'ㅌ',
    'ㅍ',
    'ㅎ',
)

/**
 * 21 medial vowels in index order; compound vowels are written as their two typed parts, e.g.
 * index 9 is "ㅗㅏ".
 */
internal val middleMoeums = arrayOf(
    "ㅏ",
    "ㅐ",
    "ㅑ",
    "ㅒ",
    "ㅓ",
    "ㅔ",
    "ㅕ",
    "ㅖ",
    "ㅗ",
    "ㅗㅏ",
    "ㅗㅐ",
    "ㅗㅣ",
    "ㅛ",
    "ㅜ",
    "ㅜㅓ",
    "ㅜㅔ",
    "ㅜㅣ",
    "ㅠ",
    "ㅡ",
    "ㅡㅣ",
    "ㅣ",
)

/**
 * 28 finals in index order; index 0 is the empty string for a syllable without final consonant,
 * and 'ㄲ' and 'ㅆ' stay single characters here.
 */
internal val finalJaeums = arrayOf(
    "",
    "ㄱ",
    "ㄲ",
    "ㄱㅅ",
    "ㄴ",
    "ㄴㅈ",
    "ㄴㅎ",
    "ㄷ",
    "ㄹ",
    "ㄹㄱ",
    "ㄹㅁ",
    "ㄹㅂ",
    "ㄹㅅ",
    "ㄹㅌ",
    "ㄹㅍ",
    "ㄹㅎ",
    "ㅁ",
    "ㅂ",
    "ㅂㅅ",
    "ㅅ",
    "ㅆ",
    "ㅇ",
    "ㅈ",
    "ㅊ",
    "ㅋ",
    "ㅌ",
    "ㅍ",
    "ㅎ",
)


private val doubleFirstJaeumIndices = mapOf(
    'ㄲ' to 1,
    'ㄸ' to 4,
    'ㅃ' to 8,
    'ㅆ' to 10,
    'ㅉ' to 13
)

/**
 * Accepts both spellings of an initial, e.g. "ㄱㄱ" and "ㄲ" both map to 1; putIfAbsent keeps the
 * first index where both tables give the same string.
 */
private val indexOfFirstJaeum = buildMap {
    firstJaeumsLong.forEachIndexed { idx, str ->
        putIfAbsent(str, idx)
    }
    firstJaeumsChar.forEachIndexed { idx, c ->
        putIfAbsent(c.toString(), idx)
    }
}

internal val indexOfMiddleMoeum = middleMoeums.mapIndexed { idx, ch -> Pair(ch, idx) }.toMap()
private val indexOfFinalJaeum = finalJaeums.mapIndexed { idx, ch -> Pair(ch, idx) }.toMap()

fun isHangul(c: Char): Boolean = c in '\uAC00'..'\uD7A3'
fun isJamo(c: Char): Boolean = c in '\u3130'..'\u318F'
/**
 * Gives a syllable's jamo string via IndexedHangul, or for a lone initial consonant its long
 * spelling, e.g. 'ㄸ' gives "ㄷㄷ"; null otherwise.
 */
fun toJamoString(c: Char): String? = IndexedHangul(c)?.toJamoString()
    ?: indexOfFirstJaeum[c.toString()]?.let { firstJaeumsLong[it] }

/**
 * Parses initial, medial and final in turn. Returns the initial alone when the string ends after
 * it, a syllable with final 0 when it ends after the medial, and null if anything is left after
 * the final. Example: "ㄱㅏㄴ" gives indices (0, 0, 4), which charFromIndexes turns into U+AC04.
 */
fun reduceToHangulOrJamo(string: String): Char?{
    if(string.isEmpty()) return null
    // A single character is returned only if it lies in the compatibility jamo block.
    if (string.length == 1){
        return string.first().takeIf { isJamo(it) }
    }
    val firstJaeum = tryToGetJamoSizeAndIndex(string, 0, indexOfFirstJaeum) ?:
        run{
            printerror("Bad Jaeum.")
            return null
        }
    val (firstJaeumSize, firstJaeumIndex) = firstJaeum
    // E.g. "ㄱㄱ" is consumed whole as initial 1 and shown as 'ㄲ'.
    if (firstJaeumSize >= string.length) return firstJaeumsChar[firstJaeumIndex]
    val middleMoeum = tryToGetJamoSizeAndIndex(string, firstJaeumSize, indexOfMiddleMoeum) ?:
        run{
            printerror("Bad Moeum.")
            return null
        }
    val (middleMoeumSize, middleMoeumIndex) = middleMoeum
    val finalJaeumPos = firstJaeumSize + middleMoeumSize
    if (finalJaeumPos >= string.length) return charFromIndexes(firstJaeumIndex, middleMoeumIndex, 0)

    val finalJaeum = tryToGetJamoSizeAndIndex(string, finalJaeumPos, indexOfFinalJaeum) ?:
        run{
            printerror("Bad Final Jaeum.")
            return null
        }
    return finalJaeum.takeIf { (size, _) ->
        finalJaeumPos + size >= string.length
    }?.let { (_, finalJamoIndex) ->
        charFromIndexes(firstJaeumIndex, middleMoeumIndex, finalJamoIndex)
    }
}

// Composes a precomposed Hangul syllable from its initial, medial and final indices.
private fun charFromIndexes(firstIndex: Int, middleIndex: Int, finalIndex: Int): Char {
    // 588 is 21 medials times 28 finals. Example: indices (1, 0, 4) give 0xAC00 + 588 + 4 =
    // 0xAE50.
    return '\uAC00' + firstIndex * 588 + middleIndex * 28 + finalIndex
}

/**
 * Tries the two-character key at position before the one-character key, so compound jamo such as
 * "ㄹㄱ" win over their first part; returns (length matched, table index), or null past the end or
 * on no match.
 */
private fun tryToGetJamoSizeAndIndex(string: String, position: Int, indexedJamo: Map<String, Int>): Pair<Int, Int>? {
    if (position >= string.length) return null
    if (position + 2 <= string.length) {
        val jaeum2 = string.substring(position, position + 2)
        val index = indexedJamo[jaeum2]
        if (index != null) return Pair(2, index)
    }
    val jaeum1 = string.substring(position, position + 1)
    val index = indexedJamo[jaeum1]
    if (index != null) return Pair(1, index)
    return null
}
