@file:JvmName("TypedDisplayerKt")

package com.wellaren.animaltyping.lesson

import com.wellaren.coqlib.Language
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Squirrel
import com.wellaren.coqlib.nodes.openAndShowBranch
import com.wellaren.coqlib.printerror

internal fun Node.deleteTailChars(toRemoveFlag : Long) {
    // A zero flag removes nothing.
    if(toRemoveFlag == 0L) return
    val squirrel = Squirrel(this)
    if(!squirrel.goDownLast()) return // Si pas de fils, rien a supprimer.
    // Works backward from the last child and stops at the first one without the flag.
    while (squirrel.pos.containsAFlag(toRemoveFlag) && squirrel.disconnectAndGoToBroOrUp(false)) {}
}

internal fun Node.setCharAtTailOf(node : Node, asGhost: Boolean) {
    this.simpleMoveToParent(node, false)


    val p = this.bigBro
    if(p!=null) {
        // Steps from the previous sibling by both deltaX, in the writing direction.
        this.x.set(p.x.realPos + Language.currentDirectionFactor * (this.deltaX + p.deltaX))
    }
    else {
        printerror("No big bro.")
    }

    // Ghost characters get flag 2 and are not opened.
    if(asGhost) {
        addFlags(2L)
    }
    else openAndShowBranch()
}
