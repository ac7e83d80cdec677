package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.keyboard.KeyboardType
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.animaltyping.user.CharStats
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.loweredAndNormalized
import com.wellaren.coqlib.toNormalized

@OptIn(ExperimentalStdlibApi::class)
class TypesManagerDefault(
    content: String,
    private val charStats: CharStats,
    keyboardType: KeyboardType,
    private val caseSensitive: Boolean,
) : TypesManager {

    private val refCharArray = content.toCharArray()
    private val charArray = refCharArray.trimedOfExtraPoncts(keyboardType)
    override val fullCharArraySize = refCharArray.size
    override val trimedCharArraySize = charArray.size
    /**
     * Each character found in accentuatedOfChar takes two strokes, and every other character takes
     * one. For example, "été" totals 2 + 1 + 2 = 5.
     */
    override val totalTypeCount = charArray.sumOf { c -> accentuatedOfChar[c].let { if (it == null) 1 else 2 } }

    override var hasFinished = false; private set

    /**
     * The result is recomputed on every read, with the most frequent characters first.
     */
    override val charFrequencies get() = charArray.toList().groupingBy { it.loweredAndNormalized }.eachCount().toList().sortedByDescending { it.second }

    override var cannotBeTyped = false
    private var accentReceived = false
    private var lastMod = 0
    override var toTypeAccentuated: Pair<Char, Char>? = null
        private set
    override var toType = '?'
        private set
    private val canDictate = Language.current in Cst.dictationLanguages
    private var toTypeRef = '?'
    private var toTypeCount = 1

    private var nextIndex = 0
    override var nextGhostIndex = 0
        private set
    private var nextRefIndex = 0


    /**
     * This block must stay below the property initializers it relies on, since properties are
     * initialized in declaration order. If content is empty, hasFinished becomes true here.
     */
    init {
        setNextToType()
    }

    /**
     * The nextGhostChars function returns the next character to be typed for ghost typing.
     *
     * @return a list with either one [DisplChar] object or null.
     */
    override val nextGhostChars get() =
        if (nextGhostIndex >= charArray.size) null
        else charArray[nextGhostIndex].also {
            // Every read of this getter advances the ghost cursor, so reading it twice skips a
            // character.
            nextGhostIndex++
        }.let { listOf(DisplChar(it, null, Flag2.transparentString)) }

    /**
     * The nextRefChars function is used to get the next reference character from a string of characters.
     *
     * @return null if the end of the [charArray] is reached, otherwise returns a list containing only one
     * [DisplChar] object with the provided next [charArray] character.
     */
    override val nextRefChars get() =
        if (nextRefIndex >= charArray.size) null
        else charArray[nextRefIndex].also {
            // Every read advances the reference cursor, just like the ghost getter.
            nextRefIndex++
        }.let { listOf(DisplChar(it, null, 0L)) }

    /**
     * The submitTyped function is the main function of this class. It is called every time the user presses a key.
     *
     * @param typed the typed character.
     * @param mod the modifier flags of the key press; a change of the two lowest bits marks the stroke as measured.
     * @return the result of the stroke, or null if the typed character is rejected.
     */
    override fun submitTyped(
        typed: Char,
        time: Float,
        mod: Int,
    ): TypingResult? {
        // A stroke is measured only when its two lowest modifier bits are nonzero and differ from
        // the previous stroke's. For example, 0b01 then 0b01 gives false for the second stroke,
        // while 0b01 then 0b10 gives true. lastMod is updated on every call, including rejected
        // strokes.
        val takeMeasure = ((mod and 0b11).let { it != 0 && it.xor(lastMod) != 0 }).also { lastMod = mod and 0b11 }
        val normalizedTyped = typed.toNormalized(!caseSensitive)
        return when {
            // Once the first key is pending, only the second key completes the character; any
            // other key, including the first key again, is rejected.
            accentReceived && toTypeAccentuated != null ->
                when (normalizedTyped) {
                    toTypeAccentuated!!.second -> {
                        charStats.add(normalizedTyped, time, takeMeasure)
                        TypingResult(toTypeCount, nextIndex, Flag2.erroneousString or Flag2.tempAccentString, listOf(DisplChar(toTypeRef, null, 0L)))
                            .also { setNextToType() }
                    }
                    else -> null
                }
            // When cannotBeTyped is true, any key falls through to the last branch and advances.
            normalizedTyped != toType && !cannotBeTyped -> when {
                toTypeAccentuated == null || normalizedTyped != toTypeAccentuated!!.first -> null
                else -> {
                    charStats.add(normalizedTyped, time, takeMeasure)
                    accentReceived = true
                    // The count is 0 and setNextToType is not called, because only half of the
                    // character has been typed.
                    TypingResult(0, nextIndex, Flag2.erroneousString or Flag2.tempAccentString, listOf(DisplChar(normalizedTyped, null, Flag2.tempAccentString)))
                }
            }
            else -> {
                // Stats are recorded only on a real match, not when a character that cannot be
                // typed is skipped.
                if (normalizedTyped == toType) charStats.add(normalizedTyped, time, takeMeasure)
                TypingResult(toTypeCount, nextIndex, Flag2.erroneousString or Flag2.tempAccentString, listOf(DisplChar(toTypeRef, null, 0L)))
                    .also { setNextToType() }
            }
        }
    }

    /**
     * The submitDelete function is called when the user wants to delete a character.
     * It drops a pending accent.
     *
     * @return the display flags for the deletion.
     */
    override fun submitDelete(): Long = Flag2.tempAccentString.also {
        // The cursor stays put, so the next stroke must be the first key again.
        accentReceived = false
    }

    override fun getToTypeCombin(wanted: Boolean): String? = null

    /**
     * [setNextToType] resets the accent and cannot-be-typed flags and moves to the next character to be typed,
     * or marks the lesson as finished when no character is left.
     */
    private fun setNextToType() {
        // reset all states
        accentReceived = false
        cannotBeTyped = false
        // get next character to be typed, accentuated
        when (val next = charArray.getOrNull(nextIndex)) {
            null -> hasFinished = true
            else -> {
                toType = next.toNormalized(!caseSensitive)
                toTypeRef = next
                toTypeAccentuated = accentuatedOfChar[toType]
                toTypeCount = if (toTypeAccentuated == null) 1 else 2
                tryToDictateAtNextIndex()
                // nextIndex ends up one past the current character, and that value is the index
                // reported in TypingResult.
                nextIndex++
            }
        }
    }

    /**
     * [tryToDictateAtNextIndex] does nothing.
     */
    private fun tryToDictateAtNextIndex() {}

    companion object {
        // Accentuated character -> (accent or first key, base character or second key)
        private val accentuatedOfChar = mapOf(
            'â' to Pair('ˆ', 'a'), 'ê' to Pair('ˆ', 'e'), 'î' to Pair('ˆ', 'i'), 'ô' to Pair('ˆ', 'o'), 'û' to Pair('ˆ', 'u'),
            'Â' to Pair('ˆ', 'A'), 'Ê' to Pair('ˆ', 'E'), 'Î' to Pair('ˆ', 'I'), 'Ô' to Pair('ˆ', 'O'), 'Û' to Pair('ˆ', 'U'),
            'ä' to Pair('¨', 'a'), 'ë' to Pair('¨', 'e'), 'ï' to Pair('¨', 'i'), 'ö' to Pair('¨', 'o'), 'ü' to Pair('¨', 'u'),
            'Ä' to Pair('¨', 'A'), 'Ë' to Pair('¨', 'E'), 'Ï' to Pair('¨', 'I'), 'Ö' to Pair('¨', 'O'), 'Ü' to Pair('¨', 'U'),
            'á' to Pair('´', 'a'), 'é' to Pair('´', 'e'), 'í' to Pair('´', 'i'), 'ó' to Pair('´', 'o'), 'ú' to Pair('´', 'u'),
            'Á' to Pair('´', 'A'), 'É' to Pair('´', 'E'), 'Í' to Pair('´', 'I'), 'Ó' to Pair('´', 'O'), 'Ú' to Pair('´', 'U'),
            'à' to Pair('`', 'a'), 'è' to Pair('`', 'e'), 'ì' to Pair('`', 'i'), 'ò' to Pair('`', 'o'), 'ù' to Pair('`', 'u'),
            'À' to Pair('`', 'A'), 'È' to Pair('`', 'E'), 'Ì' to Pair('`', 'I'), 'Ò' to Pair('`', 'O'), 'Ù' to Pair('`', 'U'),

            'œ' to Pair('o', 'e'), 'æ' to Pair('a', 'e'),
            'Œ' to Pair('O', 'E'), 'Æ' to Pair('A', 'E'),

            'ά' to Pair('΄', 'α'), 'έ' to Pair('΄', 'ε'), 'ί' to Pair('΄', 'ι'), 'ό' to Pair('΄', 'ο'), 'ύ' to Pair('΄', 'υ'),
            'ή' to Pair('΄', 'η'), 'ώ' to Pair('΄', 'ω'), 'Ά' to Pair('΄', 'Α'), 'Έ' to Pair('΄', 'Ε'), 'Ί' to Pair('΄', 'Ι'),
            'Ό' to Pair('΄', 'Ο'), 'Ύ' to Pair('΄', 'Υ'), 'Ή' to Pair('΄', 'Η'), 'Ώ' to Pair('΄', 'Ω'),
            'ϋ' to Pair('¨', 'υ'), 'ϊ' to Pair('¨', 'ι'), 'Ϋ' to Pair('¨', 'Υ'), 'Ϊ' to Pair('¨', 'Ι'), 'ΰ' to Pair('΅', 'υ'),
            'ΐ' to Pair('΅', 'ι'), '^' to Pair('ˆ', ' '),

            'ñ' to Pair('˜', 'n'), 'Ñ' to Pair('˜', 'N'), '~' to Pair('˜', ' '),

            '…' to Pair('.', '.'),
        )
    }
}
