package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.text.DisplChar

/** Class returning 3 items:
 * [displChars]: the [DisplChar]s that must be added/removed.
 * [toRemoveFlags]: bitFields where flags are present according to [DisplChar] indices if wholeWord is removed.
 * [finalKanji]: if last char is a "HiraganaToImprove".
 */
class CharDisplRes(val displChars: List<DisplChar>, val toRemoveFlags: Long /*<-->BitField<DisplChar>*/, val finalKanji: Boolean)
