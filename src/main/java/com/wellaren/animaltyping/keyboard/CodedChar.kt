/*
 * Holds a key code, its shift and alt flags, and a color.
 */
package com.wellaren.animaltyping.keyboard

class CodedChar(val mkc: Int, val shift:Boolean, val alt:Boolean, val color:FloatArray)
