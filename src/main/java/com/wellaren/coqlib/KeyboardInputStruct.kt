/*
 * Immutable KeyboardInput whose data class brings value equality and copy().
 */
package com.wellaren.coqlib

data class KeyboardInputStruct(
    override val scancode: Int,
    override val _keycode: Int,
    override val keymod: Int,
    override val isVirtual: Boolean
) : KeyboardInput
