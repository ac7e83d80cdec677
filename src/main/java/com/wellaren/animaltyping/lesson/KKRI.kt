/*
 * Holds one getKKRI group: optional kanji, kanas, romaji and chars consumed.
 */
package com.wellaren.animaltyping.lesson

internal class KKRI(val kanji: String?, val kanas: String, val romas: String, val indexCount: Int)
