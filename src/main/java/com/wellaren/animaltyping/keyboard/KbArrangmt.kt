/*
 * Holds a layout's size, center and row descriptions; the dummy layout has no rows.
 */
package com.wellaren.animaltyping.keyboard

class KbArrangmt(val width: Float,
                 val height: Float,
                 val centerX: Float,
                 val centerY: Float,
                 val rows: Array<RowDescr>) {
    companion object {
        val dummyKbArrangmt = KbArrangmt(15.0f, 5.0f,0.0f, 0.0f, arrayOf())
    }
}
