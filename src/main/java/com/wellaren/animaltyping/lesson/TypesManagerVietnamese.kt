package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.keyboard.KeyboardType
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.animaltyping.text.toDisplChars
import com.wellaren.animaltyping.user.CharStats
import com.wellaren.coqlib.incrCounterAt

/**
 * "Vietnamese" type manager. Doesn't use combi, accentuated chars or DEL.
 * */
class TypesManagerVietnamese(
    content: String,
    private val charStats: CharStats,
    keyboardType: KeyboardType
) : TypesManager {
    private val refCharArray = content.toCharArray()
    private val charArray =
        refCharArray.trimedOfExtraPoncts(keyboardType)
    /**
     * nextIndex, nextGhostIndex and nextRefIndex walk charArray independently, each by whole
     * syllables.
     */
    private var nextIndex = 0
    private var toTypeViet = VietSyl.defaultSyl
    override val fullCharArraySize = refCharArray.size
    override val trimedCharArraySize = charArray.size
    override val totalTypeCount = getVietCount(charArray)
    override var cannotBeTyped = false
    override var nextGhostIndex = 0
        private set
    private var nextRefIndex = 0
        private set

    override val toType
        get() = toTypeViet.toType()
    override val toTypeAccentuated: Pair<Char, Char>? = null
    override var hasFinished = false
        private set

    private var lastMod = 0

    init {
        setNextToType()
    }

    private fun setNextToType() {
        cannotBeTyped = false
        if (nextIndex >= charArray.size) {
            hasFinished = true
            return
        }
        val viet = getVietSylAt(charArray, nextIndex)
        toTypeViet = viet
        nextIndex += viet.indexCount
    }

    override fun getToTypeCombin(wanted: Boolean): String? = null

    override fun submitDelete() = 0L // does not support DEL


    override fun getNextGhostChars() : List<DisplChar>? {
        if (nextGhostIndex >= charArray.size) {
            return null
        }
        val viet = getVietSylAt(charArray, nextGhostIndex)
        val chars = viet.syll.toDisplChars(null, 549755813888L)
        nextGhostIndex += viet.indexCount
        return chars
    }

    override fun getNextRefChars() : List<DisplChar>? {
        var index = nextRefIndex
        if (index >= charArray.size) {
            return null
        }
        var refTyped = ""
        var i = 0
        var hasAlts = false
        var refStr = ""
        do {
            val viet = getVietSylAt(charArray, index)
            if (viet.typeCount > 1) hasAlts = true
            i += viet.indexCount
            refTyped += viet.telexSyll
            refStr += viet.syll
            // a ponct ends the word
            if (!charArray[index].isLetter()) break
            index += viet.indexCount
        } while (index < charArray.size && charArray[index].isLetter())
        // The telex sequence is passed only when a syllable needs more than one keystroke.
        val dChars = refStr.toDisplChars(if (hasAlts) refTyped else null, 10737418240L)
        nextRefIndex += i
        return dChars
    }
    override fun getCharFrequencies() : List<Pair<Char, Int>> {
        val hash = linkedMapOf<Char, Int>()
        var i = 0
        do {
            val viet = getVietSylAt(charArray, i)
            viet.telexSyll.lowercase().forEach { hash.incrCounterAt(it) }
            i += viet.indexCount
        } while (i < charArray.size)
        return hash.toList().sortedByDescending { it.second }
    }

    override fun submitTyped(typed: Char, time: Float, mod: Int): TypingResult? {
        // A null from submitChar ignores the key entirely: no stats are recorded and nothing
        // advances.
        val right = toTypeViet.submitChar(typed) ?: return null
        // Only the low two bits of mod count; a press is marked modified when they are nonzero and
        // differ from the previous press, so mod 1 then mod 1 marks only the first.
        val modified = (mod and 3).let {
            it != 0 && it != lastMod
        }
        lastMod = mod and 3
        charStats.add(typed, time, modified)
        // A wrong char reports zero typed and keeps the current syllable.
        if (!right.second) return TypingResult(
            0, nextIndex, 268435456L, right.first)
        val typingFlag = 268435456L
        // The result is built before setNextToType, which moves nextIndex and replaces toTypeViet.
        val result = TypingResult(
            toTypeViet.typeCount,
            nextIndex,
            typingFlag,
            right.first)
        setNextToType()
        return result
    }
}
