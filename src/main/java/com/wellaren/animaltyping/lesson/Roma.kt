/*
 * Holds one romanized spelling. getNextToType returns the character after a typed prefix, or null
 * if typed diverges or already covers the whole spelling.
 */
package com.wellaren.animaltyping.lesson

data class Roma(val roma: String, val isDouble: Boolean = false, val giveLast: Boolean = false) {

    /**
     * With giveLast, one keystroke fewer is counted, so "ka" counts 1.
     */
    val typeCount = if (giveLast) roma.count() - 1 else roma.count()

    fun getNextToType(typed: String): Char? {

        val count = typed.count()

        if (count >= roma.count())
            return null

        if (!roma.startsWith(typed))
            return null

        return roma[count]
    }
}
