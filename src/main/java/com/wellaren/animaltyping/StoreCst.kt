/*
 * Holds the extra font list, which is an empty array.
 */
package com.wellaren.animaltyping

import com.wellaren.coqlib.graph.FontData

object StoreCst {

	val extraFonts: Array<FontData> = arrayOf()
}
