/*
 * Pairs a scancode with its label and its bare, shifted, alted and shift-alted characters.
 */
package com.wellaren.animaltyping.keyboard

data class KeyStrings(val scancode: Int,
                      val display: String,
                      val bare: Char,
                      val shifted: Char,
                      val alted: Char,
                      val shiftAlted: Char)
