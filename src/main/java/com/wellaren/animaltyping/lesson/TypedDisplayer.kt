package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.animal.Animal
import com.wellaren.animaltyping.text.DisplChar

interface TypedDisplayer {
    val animal: Animal
    val ghost: Animal
    val requiredGhostChar: Boolean
    val canAddGhostChar : Boolean
    val needRefChar : Boolean
    fun updateToTheme()
    fun release()

    /**
     * Tail characters carrying removeFlags are dropped from lineDest before displChars are
     * appended.
     */
    fun addDisplayedChars(displChars : List<DisplChar>, lineDest: LineType, removeFlags : Long, animalWinning: Boolean?)
}
