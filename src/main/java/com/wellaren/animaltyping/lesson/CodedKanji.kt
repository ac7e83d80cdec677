package com.wellaren.animaltyping.lesson

/**
 * Read-only holder whose values are set once at construction.
 */
class CodedKanji(
    val kanas:      List<Char>,
    val helps:      List<String>,
    val coded:      CharArray,      // coded text that replace kanji

    val nextIndex:  Int
)
