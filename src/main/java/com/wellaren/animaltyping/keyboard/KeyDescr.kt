/*
 * One key: its keycode, x position, ratio and keyboard type, ANSI by default.
 */
package com.wellaren.animaltyping.keyboard

data class KeyDescr(
    val mykeycode: Int,
    val x: Float,
    val ratio: Float,
    val kbt: KeyboardType = KeyboardType.ANSI )
