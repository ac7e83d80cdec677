/*
 * Contract for one keyboard event exposing scancode, _keycode, keymod and an isVirtual flag.
 */
package com.wellaren.coqlib

interface KeyboardInput {
    val scancode: Int
    val _keycode: Int
    val keymod: Int
    val isVirtual: Boolean
}
