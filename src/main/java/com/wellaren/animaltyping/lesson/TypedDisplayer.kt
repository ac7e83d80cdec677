/*
 * Defines what a typing display must offer, plus node helpers that trim flagged characters from a
 * line's end and place a new character after its previous sibling.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.animal.Animal
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Squirrel
import com.wellaren.coqlib.nodes.openAndShowBranch
import com.wellaren.coqlib.printerror

interface TypedDisplayer {
    val animal: Animal
    val ghost: Animal
    val requiredGhostChar: Boolean
    val canAddGhostChar : Boolean
    val needRefChar : Boolean
    fun updateToTheme()
    fun release()

    fun addDisplayedChars(displChars : List<DisplChar>, lineDest: LineType, removeFlags : Long, animalWinning: Boolean?)
}

internal fun Node.deleteTailChars(toRemoveFlag : Long) {
    if(toRemoveFlag == 0L) return
    val squirrel = Squirrel(this)
    if(!squirrel.goDownLast()) return // Si pas de fils, rien a supprimer.
    // Walks back from the last child, disconnecting each one that carries any bit of toRemoveFlag,
    // until one lacks them or the walk cannot continue.
    while (squirrel.pos.containsAFlag(toRemoveFlag) && squirrel.disconnectAndGoToBroOrUp(false)) {}
}

internal fun Node.setCharAtTailOf(node : Node, asGhost: Boolean) {
    this.simpleMoveToParent(node, false)


    val p = this.bigBro
    if(p!=null) {
        // Places this node beside its previous sibling: with the sibling's x at 1.0, both deltaX
        // at 0.1 and a factor of -1, x becomes 0.8.
        this.x.set(p.x.realPos + Language.currentDirectionFactor * (this.deltaX + p.deltaX))
    }
    else {
        printerror("No big bro.")
    }

    if(asGhost) {
        addFlags(2L)
    }
    else openAndShowBranch()
}
