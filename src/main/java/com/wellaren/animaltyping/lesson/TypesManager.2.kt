package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.keyboard.KGeneralType
import com.wellaren.animaltyping.keyboard.KeyboardType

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
 * External keyboards keep every char. Phones also drop commas and periods, which tablets keep.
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
 * zip keeps each char paired with its compl entry through the filter. Extra items in the longer
 * list are dropped.
 */
fun List<Char>.trimedOfExtraPoncts(kbType: KeyboardType, compl: List<String>)
    : Pair<CharArray, Array<String>>{
    if (kbType.generalType == KGeneralType.External) return Pair(
        this.toCharArray(), compl.toTypedArray())
    else if (kbType.generalType == KGeneralType.Phone){
        return this.zip(
            compl
        ).filter { phonePonctsToRemove.contains(it.first) == false }
            .unzip().let {it ->
                Pair(it.first.toCharArray(), it.second.toTypedArray())
            }
    } else {
        return this.zip(
            compl
        ).filter { tabletPonctsToRemove.contains(it.first) == false }
            .unzip().let {it ->
                Pair(it.first.toCharArray(), it.second.toTypedArray())
            }
    }
}
