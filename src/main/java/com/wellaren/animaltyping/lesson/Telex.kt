/*
 * Bundles a letter string with two optional characters as a value-compared record.
 */
package com.wellaren.animaltyping.lesson

data class Telex(val letters: String, val acc: Char?, val ton: Char?)
