/*
 * Drives the typing of Japanese text entered as romaji. The content is split into reference
 * characters, kana to type and optional kanji help strings. Keys are then matched one kana, or one
 * two-kana combination, at a time. Three cursors walk the same kana array: currentIndex for
 * typing, and nextRefIndex and nextGhostIndex for the getters that hand out display chunks.
 * submitTyped feeds each key to the current JapChar's romajis and returns a provisional result
 * while a romaji is partial. On completion it advances and rebuilds the current JapChar through
 * setCurrentToType.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.keyboard.KeyboardType
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.animaltyping.user.CharStats
import com.wellaren.animaltyping.user.Option
import com.wellaren.coqlib.incrCounterAt
import com.wellaren.coqlib.printerror

/** [TypesManager] for Japanese text typed with romajis. */
class TypesManagerJapanese (content: String, root: AppRoot, private val charStats: CharStats,
                            keyboardType: KeyboardType, caseSensitive: Boolean) : TypesManager {

    /**
     * Index in charArray of the kana being typed; it advances by 2 when the romaji spelling used
     * covers two kana.
     */
    private var currentIndex = 0
    private var nextRefIndex: Int = 0
    override var nextGhostIndex: Int = 0
        private set

    override val toTypeAccentuated: Pair<Char, Char>? = null
    override var cannotBeTyped = false
    override var hasFinished = false
        private set

    private val wantKanji = !root.containsOption(Option.kanaOnly)
    private val notCaseSensitive = !caseSensitive
    private val wantUpperCase = root.containsOption(Option.keyboardUpperCase)
    private val romajiDown = root.containsOption(Option.pinyinDown)
    private val romaAsFuri = root.containsOption(Option.romaAsFuri)
    private val hideFurigana = root.containsOption(Option.hideFuri)

    /** Reference characters. */
    private val refCharArray: CharArray
    /** Chars to display and type. */
    private val charArray: CharArray
    /** Help strings for each char, may be null. */
    private val helpArray: Array<String?>?

    init {
        // Runs with the kunreiAsDefault option before the char arrays, the romaji counts and any
        // JapChar below are built.
        Romajis.checkHiraganaToRomajis(root.containsOption(Option.kunreiAsDefault))
        // Upper case is requested only when the lesson is not case sensitive and the upper-case
        // keyboard option is on.
        val (refChars, chars, helps) = content.getJapaneseCharArrays(
            notCaseSensitive && wantUpperCase, keyboardType)
        refCharArray = refChars
        charArray = chars
        helpArray = helps
    }

    override val fullCharArraySize = refCharArray.size
    override val trimedCharArraySize = charArray.size
    override val totalTypeCount = charArray.toRomajiCounts().second

    /**
     * Placeholder until the later init block builds the first real character; once hasFinished is
     * set, it keeps the last character.
     */
    private var toTypeJapChar: JapChar = JapChar.errorJapChar

    override val toType: Char; get() = toTypeJapChar.romajis.getToType(notCaseSensitive)

    override fun getToTypeCombin(wanted: Boolean): String? {
        // Null for a kana with a single romaji spelling. Unless the caller explicitly wants the
        // bubble, it is also hidden when furigana are hidden, or when romaji show below or as
        // furigana and there is no roma1.
        if (toTypeJapChar.romajis.isSingleRomaji()) return null
        if (! wanted) {
            if (hideFurigana) return null
            if ((romajiDown || romaAsFuri) && toTypeJapChar.romajis.roma1 == null) return null
        }
        val rw = toTypeJapChar.romajis.bubbleHelp
        return if (wantUpperCase) rw.uppercase() else rw
    }

    override val nextGhostChars: List<DisplChar>?
        get() {
        // Each read consumes a chunk: getDisplChars returns the chars and the index after them,
        // which becomes the new cursor. Two reads therefore give consecutive chunks, then null at
        // the end.
        if (nextGhostIndex >= charArray.size) return null
        // Unlike the reference chunk, the ghost always passes true where hideFurigana goes and
        // tags its chars with the transparent-string flag.
        val got = charArray.getDisplChars(nextGhostIndex,
            if (wantKanji) helpArray else null, true,
            romajiDown, wantUpperCase, false, Flag2.transparentString)
        nextGhostIndex = got.second
        return got.first
    }

    override val nextRefChars: List<DisplChar>?
        get() {
        if (nextRefIndex >= charArray.size) return null
        val got = charArray.getDisplChars(nextRefIndex,
            if (wantKanji) helpArray else null, hideFurigana,
            romajiDown, wantUpperCase, romaAsFuri, 0L)
        nextRefIndex = got.second
        return got.first
    }

    /**
     * Kotlin runs initializers in textual order, so this must stay after the arrays and options
     * that setCurrentToType reads.
     */
    init { setCurrentToType() }

    private fun setCurrentToType() {
        cannotBeTyped = false
        // Past the end, only hasFinished is raised and toTypeJapChar keeps the last character.
        if (currentIndex >= charArray.size) { hasFinished = true; return }
        // The following kana and its help string are passed too, so that two-kana romaji spellings
        // can be matched.
        toTypeJapChar = JapChar(charArray[currentIndex],
            charArray.getOrNull(currentIndex + 1),
            if (wantKanji && helpArray != null) helpArray[currentIndex] else null,
            if (wantKanji && helpArray != null) helpArray.getOrNull(currentIndex + 1) else null,
            notCaseSensitive)
        // Initialise the romajis right away.
        toTypeJapChar.romajis
    }

    override val charFrequencies: List<Pair<Char, Int>> get() {
        // The loop below reads charArray[0] unconditionally, so the empty case must return first.
        if (charArray.isEmpty()) return emptyList()
        val map = mutableMapOf<Char, Int>()
        var i = 0
        while ( true ) {
            // Counts the lowercased letters of roma0, the first spelling. A double spelling also
            // skips the second kana, so its letters are counted once.
            val jc = JapChar(charArray[i], charArray.getOrNull(i + 1), null, null, true)
            jc.romajis.roma0.roma.lowercase().forEach { incrCounterAt(map, it) }
            i += if (jc.romajis.roma0.isDouble) { 2 } else { 1 }
            if (i < charArray.size) continue
            else break
        }
        return map.toList().sortedByDescending { it.second }
    }

    private var lastMod = 0

    override fun submitTyped(typed: Char, time: Float, mod: Int): TypingResult? {
        // When the current kana is flagged as not typeable, any key is taken as the expected
        // letter.
        val checkedTyped = if (cannotBeTyped) { toType } else { typed }
        // Null means the key fits no romaji spelling of the current kana, so nothing is recorded
        // or advanced.
        val (typedChar, wasCombination) =
            toTypeJapChar.romajis.tryToAddChar(checkedTyped, notCaseSensitive, wantUpperCase)
                ?: return null

        // Only the two low modifier bits count. The stats flag is true when one is set and it
        // differs from the previous key's bits: lastMod 0 with meta 1 gives true, a repeated meta
        // 1 gives false.
        val meta = mod and 3
        charStats.add(typedChar, time, meta != 0  && lastMod xor meta != 0)
        lastMod = meta

        // Partial letters get display code 0 only when romaji show below and the first combination
        // is in use; otherwise they get the temporary romaji flag.
        val baseCode = if (romajiDown && toTypeJapChar.romajis.usedCombineIndex == 0) 0L
                       else Flag2.tempRomaString
        if (wasCombination) {
            // A partial romaji scores no types and keeps the index, showing just the typed letter.
            return TypingResult(0, currentIndex, 0,
                listOf(DisplChar(typedChar, null, baseCode)))
        }

        val usedRomaji = toTypeJapChar.romajis.usedRoma
        val got = toTypeJapChar.toDisplayedChars(romajiDown, wantUpperCase)
        val typeCount = toTypeJapChar.romajis.typeCount
        val newIndex = currentIndex + if (usedRomaji.isDouble) 2 else 1

        val result = TypingResult(typeCount, newIndex, got.second, got.first)

        currentIndex = newIndex
        setCurrentToType()

        // With giveLast, the completing key also begins the next kana's romaji, so the same key is
        // fed again to the freshly built JapChar.
        if (! usedRomaji.giveLast) { return result }

        val (typedChar2, wasCombination2) =
            toTypeJapChar.romajis.tryToAddChar(checkedTyped, notCaseSensitive, wantUpperCase)
                ?: run { printerror("Extra non valid."); return null }

        // If the replayed key only starts a spelling, the finished kana's display gets the partial
        // letter appended and the index stays at newIndex.
        if (wasCombination2) {
            return TypingResult(typeCount, newIndex, got.second,
                got.first + DisplChar(typedChar2, null, baseCode))
        }


        // One key finished two JapChars: the type counts are summed and the index also moves past
        // the second one.
        val result2 = TypingResult(
            typeCount + toTypeJapChar.romajis.typeCount,
            currentIndex + if (toTypeJapChar.romajis.usedRoma.isDouble) 2 else 1, got.second,
            got.first + toTypeJapChar.toDisplayedChars(romajiDown, wantUpperCase).first
        )

        currentIndex += if (toTypeJapChar.romajis.usedRoma.isDouble) 2 else 1
        setCurrentToType()

        return result2
    }

    /**
     * Deletion leaves the typing state as is and returns 0L.
     */
    override fun submitDelete() = 0L

}
