/*
 * Drives the typing of Japanese text entered directly as kana, one character at a time.
 * Construction splits the content into reference chars, kana to type and optional kanji help, and
 * precomputes per-character type counts. setNextToType loads the current char, normalised to
 * hiragana, together with its kanji, its base-kana and mark pair and its count, and moves
 * nextIndex one past it. submitTyped accepts the exact kana or, for kana in kanaTenOfKana, the
 * base kana followed by its mark; firstReceived tracks that pending step and submitDelete clears
 * it. The ref and ghost getters hand out display chunks from their own cursors.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.keyboard.KeyboardType
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.animaltyping.user.CharStats
import com.wellaren.animaltyping.user.Option
import com.wellaren.coqlib.incrCounterAt
import com.wellaren.coqlib.toNormalized

/** [TypesManager] for Japanese text typed directly with kanas. */
class TypesManagerKana(content: String, caseSensitive: Boolean, root: AppRoot,
                       private val charStats: CharStats, keyboardType: KeyboardType
) : TypesManager {

    private val wantUpperCase = root.containsOption(Option.keyboardUpperCase)
    private val hideFuri = root.containsOption(Option.hideFuri)

    private val refCharArray: CharArray
    private val charArray: CharArray
    private val helpArray: Array<String?>?

    init {
        val (refChars, chars, helps) = content.getJapaneseCharArrays(
            !caseSensitive && wantUpperCase, keyboardType)
        refCharArray = refChars
        charArray = chars
        helpArray = helps
    }

    override val fullCharArraySize = refCharArray.size
    override val trimedCharArraySize = charArray.size

    /**
     * Type count of each char in charArray, copied into toTypeCount when that char becomes
     * current.
     */
    private val counts: IntArray
    override val totalTypeCount: Int

    init {
        val (typeCounts, totalCount) = charArray.toRomajiCounts()
        counts = typeCounts
        totalTypeCount = totalCount
    }

    override var nextGhostIndex = 0
        private set
    private var nextRefIndex = 0
    /**
     * Always one past the char held in toType, which is why each TypingResult gets nextIndex as it
     * stands.
     */
    private var nextIndex = 0

    override val toTypeAccentuated: Pair<Char, Char>? get() = toTypeKanaTen
    override var cannotBeTyped = false
    override var hasFinished = false
        private set
    /** Normalized (hiragana) character to type. */
    override var toType = '?'
        private set
    /** Kanji of toTypeRef if there is, to give it back to toDisplayedCharsAndFlagsToRemove. */
    private var toTypeKanji: String? = null
    /** Character of reference, to give to toDisplayedCharsAndFlagsToRemove. */
    private var toTypeRef = '?'
    /** Number of types of the current char, given back in the TypingResult. */
    private var toTypeCount = 1
    private var toTypeKanaTen: Pair<Char, Char>? = null

    /**
     * Runs before the firstReceived and lastMod initializers further down, which then set them
     * again. setNextToType needs only the arrays and counts initialised above.
     */
    init { setNextToType() }

    private fun setNextToType() {
        firstReceived = false
        cannotBeTyped = false
        if (nextIndex >= charArray.size) { hasFinished = true; return }
        val asIs = charArray[nextIndex]
        // The normalised char is replaced by its hiragana form when toHiragana returns one;
        // otherwise it is kept.
        toType = asIs.toNormalized(false)
        toType.toHiragana()?.let { toType = it }
        toTypeRef = asIs
        toTypeKanji = helpArray?.getOrNull(nextIndex)
        // Null for kana absent from kanaTenOfKana, which turns off the two-key path in
        // submitTyped.
        toTypeKanaTen = kanaTenOfKana[toType]
        toTypeCount = counts[nextIndex]
        nextIndex += 1
    }

    override val nextRefChars: List<DisplChar>?
        get() {
            if (nextRefIndex >= charArray.size) return null
            // Consuming getter: each read returns the next chunk and moves nextRefIndex past it,
            // giving null once the end is reached.
            val got = charArray.getDisplChars(nextRefIndex, helpArray,
                hideFuri, false, wantUpperCase, false, 0L)
            nextRefIndex = got.second
            return got.first
        }

    override val nextGhostChars: List<DisplChar>?
        get() {
            if (nextGhostIndex >= charArray.size) return null
            val got = charArray.getDisplChars(nextGhostIndex, helpArray,
                true, false, wantUpperCase, false, Flag2.transparentString)
            nextGhostIndex = got.second
            return got.first
        }

    /**
     * Kana input has no romaji combination to show.
     */
    override fun getToTypeCombin(wanted: Boolean): String? = null

    override val charFrequencies: List<Pair<Char, Int>> get() {
        val map = mutableMapOf<Char, Int>()
        charArray.forEach {
            // Uses toNormalized(true), unlike the false in setNextToType; the hiragana form is
            // counted when one exists.
            val normalized = it.toNormalized(true)
            incrCounterAt(map, normalized.toHiragana() ?: normalized)
        }
        return map.toList().sortedByDescending { it.second }
    }

    private var firstReceived = false

    private var lastMod = 0
    override fun submitTyped(typed: Char, time: Float, mod: Int): TypingResult? {

        val meta = mod and 3
        // True when a low modifier bit is set and differs from the previous key's bits.
        val isForCAL = meta != 0  && lastMod xor meta != 0
        lastMod = meta

        // Second key of a split kana: only its mark is accepted, and it completes the char with
        // its full type count.
        if (firstReceived) {
            toTypeAccentuated?.let {
                if (typed != it.second) return null
                charStats.add(typed, time, isForCAL)
                val result = toTypeRef.toDisplayedCharsAndFlagsToRemove(toTypeKanji)
                return TypingResult(toTypeCount,
                    nextIndex, result.toRemoveFlags, result.displChars).also { setNextToType() }
            }
        }

        // Any other key is rejected, unless it is the base kana of a split kana. That base gives a
        // provisional result with no types, flagged erroneous and temporary-accent until the mark
        // arrives.
        if (typed != toType && ! cannotBeTyped) {
            toTypeAccentuated?.let {
                if (typed == it.first) {
                    charStats.add(typed, time, isForCAL)
                    firstReceived = true
                    return TypingResult(0, nextIndex,
                        Flag2.erroneousString or Flag2.tempAccentString, listOf(DisplChar(typed, null, Flag2.tempAccentString)))
                }
            }
            return null
        }

        // A different key let through by cannotBeTyped completes the char but is not added to the
        // stats.
        if (typed == toType) {
            charStats.add(typed, time, isForCAL)
        }

        val result = toTypeRef.toDisplayedCharsAndFlagsToRemove(toTypeKanji)
        return TypingResult(toTypeCount, nextIndex, result.toRemoveFlags, result.displChars).also { setNextToType() }
    }

    /**
     * Drops a pending base kana, so the next key must again be the whole kana or its base.
     */
    override fun submitDelete(): Long {
        firstReceived = false
        return Flag2.tempAccentString
    }
}

/** Voiced kanas, with their base kana and (han)dakuten mark. */
internal val kanaTenOfKana: Map<Char, Pair<Char, Char>> = mapOf(
    'が' to ('か' to '゛'), 'ぎ' to ('き' to '゛'), 'ぐ' to ('く' to '゛'),
    'げ' to ('け' to '゛'), 'ご' to ('こ' to '゛'), 'ざ' to ('さ' to '゛'),
    'じ' to ('し' to '゛'), 'ず' to ('す' to '゛'), 'ぜ' to ('せ' to '゛'),
    'ぞ' to ('そ' to '゛'), 'だ' to ('た' to '゛'), 'ぢ' to ('ち' to '゛'),
    'づ' to ('つ' to '゛'), 'で' to ('て' to '゛'), 'ど' to ('と' to '゛'),
    'ば' to ('は' to '゛'), 'び' to ('ひ' to '゛'), 'ぶ' to ('ふ' to '゛'), 'べ' to ('へ' to '゛'), 'ぼ' to ('ほ' to '゛'),
    'ぱ' to ('は' to '゜'), 'ぴ' to ('ひ' to '゜'), 'ぷ' to ('ふ' to '゜'), 'ぺ' to ('へ' to '゜'), 'ぽ' to ('ほ' to '゜')
)
