/*
 * Groups four read-only values into one result object, with no behavior of its own.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.text.DisplChar

class TypingResult(val typeCount: Int, val nextIndex: Int, val flagsToRemove: Long, val displChars: List<DisplChar>)
