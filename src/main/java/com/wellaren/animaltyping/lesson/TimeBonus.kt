/*
 * Shows a signed time bonus beside an animal for a short while, then removes itself. The whole
 * sequence runs from the constructor, with no calls needed afterwards.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.animal.Animal
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.graph.scheduleGL
import com.wellaren.coqlib.maths.Digits
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.NumberNode
import com.wellaren.coqlib.nodes.TiledSurface
import com.wellaren.coqlib.nodes.closeBranch
import com.wellaren.coqlib.nodes.openAndShowBranch
import java.util.Timer

class TimeBonus(animal: Animal, timeBonusTenth: Int) :
    Node(animal, theHeight * Language.currentDirectionFactor, 0f, 1f, 1f) {

    init {
        // Negative values use green digits, and zero and positive values use red; the value is
        // shown as seconds with a plus sign.
        val numbers = NumberNode(
            this, timeBonusTenth, 0f, theHeight * -0.5f,
            theHeight, 2f, alignment = 1,
            resource = if (timeBonusTenth < 0) R.drawable.digits_green
            else R.drawable.digits_red, formatted_milli = Digits.Second,
            showPlus = true
        )
        numbers.y.fadeInFromDef(theHeight)
        numbers.x.fadeInFromDef(0.5f * theHeight * Language.currentDirectionFactor)
        // Only a positive value adds the cross, whose width and height also fade in by 30% of
        // their defaults.
        if (timeBonusTenth > 0) {
            val cross = TiledSurface(this, R.drawable.death, 0f, theHeight * 0.67f, theHeight * 2f, 3f)
            cross.y.fadeInFromDef(theHeight * 2f)
            cross.width.fadeIn(cross.width.defPos * -0.3f)
            cross.height.fadeIn(cross.height.defPos * -0.3f)
        }
        openAndShowBranch()
        // Closes the branch after 2000L, then disconnects once the close has had time to run.
        Timer().scheduleGL(2000L) {
            closeBranch()
            Timer().scheduleGL(1f) {
                disconnect()
            }
        }
    }


    companion object {
        private val theHeight: Float = 0.7f
    }
}
