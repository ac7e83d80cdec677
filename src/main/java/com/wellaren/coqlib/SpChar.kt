/*
 * Gathers named Char constants for control keys, space variants, and visible space or bullet
 * markers.
 */
package com.wellaren.coqlib

//
// Special characters
//
object SpChar {
    /**
     * Kotlin's '\b' escape is the backspace control character, U+0008.
     */
    const val delete = '\b'
    const val tab = '\t'
    const val return_ = '\r'
    const val space = ' '
    const val underscore = '_'
    const val thinSpace = '\u2009'
    const val nobreakSpace =  '\u00a0'
    const val ideographicSpace =  '\u3000'
    const val spaceSymbol = '\u2420'
    const val openBox = '\u2423'
    const val interpunct = '\u00b7'
    const val dot = '\u2022'
    const val bottomBracket = '\u23b5'
}
