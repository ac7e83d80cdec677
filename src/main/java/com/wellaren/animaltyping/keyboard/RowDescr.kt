/*
 * Holds the position, size and key descriptions of one keyboard row.
 */
package com.wellaren.animaltyping.keyboard

class RowDescr(val x : Float, val y : Float, val width : Float, val height : Float, val keyDescrs : Array<KeyDescr>)
