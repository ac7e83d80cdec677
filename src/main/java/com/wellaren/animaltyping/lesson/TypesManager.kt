/*
 * Defines what a typing-session manager must provide: judging submitted characters, exposing the
 * next character and its accent parts, and supplying reference and ghost characters to display.
 * The helpers below remove punctuation from lesson text according to keyboard type. External
 * keyboards keep every character, phones drop the larger set and other keyboards drop the smaller
 * set.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.keyboard.KGeneralType
import com.wellaren.animaltyping.keyboard.KeyboardType
import com.wellaren.animaltyping.text.DisplChar

interface TypesManager {
    /* Type analysing */
    fun submitTyped(typed: Char, time: Float, mod: Int): TypingResult?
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
    val toTypeAccentuated: Pair<Char, Char>?
    fun getToTypeCombin(wanted: Boolean): String?

    /* What is displayed */
    fun submitDelete(): Long
    val nextGhostIndex: Int
    val nextRefChars: List<DisplChar>?
    val nextGhostChars: List<DisplChar>?
}

/**
 * Full-width and ASCII forms of the same punctuation, plus backslash and 'à'; the phone set adds
 * commas and periods in both widths.
 */
private val tabletPonctsToRemove = setOf<Char>(
    '；',
    ';',
    '：',
    ':',
    '！',
    '!',
    '？',
    '?',
    '\'',
    '、',
    '\\',
    'à',
)

private val phonePonctsToRemove = setOf<Char>(
    '；',
    ';',
    '：',
    ':',
    '！',
    '!',
    '？',
    '?',
    '\'',
    '、',
    '\\',
    '，',
    ',',
    '。',
    '.',
    'à',
)

/**
 * For External the same array instance is returned; other types get a new filtered array.
 */
fun CharArray.trimedOfExtraPoncts(kbType: KeyboardType): CharArray{
    if (kbType.generalType == KGeneralType.External) return this
    else if (kbType.generalType == KGeneralType.Phone){
        return this.filter { phonePonctsToRemove.contains(it) == false }.toCharArray()
    } else {
        return this.filter { tabletPonctsToRemove.contains(it) == false }.toCharArray()
    }
}

/**
 * Each character is zipped with its complement so both stay aligned after filtering. Zip stops at
 * the shorter list, while the External path converts both lists unchanged, so their lengths can
 * differ only there.
 */
fun List<Char>.trimedOfExtraPoncts(kbType: KeyboardType, compl: List<String?>)
    : Pair<CharArray, Array<String?>>{
    if (kbType.generalType == KGeneralType.External) return Pair(
        this.toCharArray(), compl.toTypedArray())
    else if (kbType.generalType == KGeneralType.Phone){
        return this.zip(
            compl
        ).filter { phonePonctsToRemove.contains(it.first) == false }
            .unzip().let {
                Pair(it.first.toCharArray(), it.second.toTypedArray())
            }
    } else {
        return this.zip(
            compl
        ).filter { tabletPonctsToRemove.contains(it.first) == false }
            .unzip().let {
                Pair(it.first.toCharArray(), it.second.toTypedArray())
            }
    }
}
