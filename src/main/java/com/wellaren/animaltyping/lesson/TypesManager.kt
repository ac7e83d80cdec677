package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.text.DisplChar

/**
 * Tracks what must be typed, judges each submitted key, and supplies the reference and ghost
 * characters to display.
 */
interface TypesManager {
    /* Type analysing */
    fun submitTyped(typed: Char, time: Float, mod: Int): TypingResult
    var cannotBeTyped: Boolean
    val hasFinished: Boolean
    val charFrequencies: List<Pair<Char, Int>>
    val fullCharArraySize: Int
    val trimedCharArraySize: Int
    val totalTypeCount: Int


    val toType: Char
    /**
     * Base, combin
     */
    val toTypeAccentuated: Pair<Char, Char?>
    fun getToTypeCombin(wanted: Boolean): String

    /* What is displayed */
    fun submitDelete(): Long
    val nextGhostIndex: Int
    val nextRefChars: List<DisplChar>
    val nextGhostChars: List<DisplChar>
}
