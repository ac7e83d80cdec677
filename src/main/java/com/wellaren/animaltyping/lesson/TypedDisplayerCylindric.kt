/*
 * Lays the lesson's lines out as rings around a cylinder, measuring horizontal position as a
 * normalized angle instead of x. Construction shrinks the animal, switches it to typing mode, and
 * builds a ghost animal plus the three lines at one start angle. addDisplayedChars then appends
 * characters, moves the animal or the ghost to the end of the line it wrote to, and drops the
 * oldest characters. release resets the animal and detaches everything.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.animal.Animal
import com.wellaren.animaltyping.screens.BackCylinderRoot
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.animaltyping.text.toNode
import com.wellaren.animaltyping.text.updateColorAsChar
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.maths.toNormalizedAngle
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Squirrel
import com.wellaren.coqlib.nodes.Surface
import com.wellaren.coqlib.nodes.openAndShowBranch
import com.wellaren.coqlib.printerror
import kotlin.math.abs

// Displays the reference, ghost and typed lines around the cylinder, with the animal and its ghost.
class TypedDisplayerCylindric(cylinder: BackCylinderRoot, showTextCursor : Boolean) : Node(cylinder.animal, 0f, 0.13f, 1f, 1f, 0f, Flag2.inCylinder, false, true), TypedDisplayer {


    override val animal: Animal
    override val ghost: Animal
    /**
     * Recolours every Surface below this node in depth-first order: it goes down when possible,
     * otherwise right, otherwise up, until the walk returns to this node.
     */
    override fun updateToTheme() {
        (this as? Surface)?.updateColorAsChar()

        val firstChild = this.firstChild
        if(firstChild!=null) {
            var squirrel = Squirrel(firstChild)
            loop@ while(true) {
                (squirrel.pos as? Surface)?.updateColorAsChar()

                if(!squirrel.goDown()) {
                    // On a pas trouvé de fils, on part dans les autres branches et on sort ou on remonte jusqu'au sommet de 'branch'.
                    while(!squirrel.goRight()){
                        if(squirrel.goUp()) {
                            if(squirrel.pos==this) {
                                break@loop
                            }
                        }
                        else {
                            printerror("Pas de branch.")
                            break@loop
                        }
                    }
                }// else on reste sur le fils teste a nouveau Down, Right, Up
            }
        }

        cursor?.updateWithTheme()
    }

    override fun release() {
        // Sets a fixed animal size and y position and takes it out of typing mode before removing
        // the displayer and its lines.
        animal.animalRelHeight = 0.6f
        animal.y.pos = 0.22f
        animal.isTyping = false
        animal.wakeUpAndAnimate()

        disconnect()
    }

    private val ghost_line : CylinderLine
    private val ref_line : CylinderLine
    private val typed_line : CylinderLine
    private val cursor : TextCursor?

    override val needRefChar : Boolean
        get() {
            // Signed angular lead of the reference tail over the animal: with the tail at 0.3, the
            // animal at 0.2 and a factor of 1, it is 0.1, below 0.125, so more reference text is
            // wanted.
            val diff = ref_line.getTailXAnglePlus(0f) - animal.angle.defPos
            return Language.currentDirectionFactor * toNormalizedAngle(diff) < 0.125f // On reste devant ce que le tireur virtuel a eu d'avance.
        }
    override val canAddGhostChar: Boolean
        get() {
            val diff = ghost.angle.defPos - animal.angle.defPos
            return Language.currentDirectionFactor * toNormalizedAngle(diff) < 0.11f // On reste "a portee" de ce qu'a fait le tireur virtuel.
        }
    /**
     * Stricter than canAddGhostChar: true only when the ghost trails the animal by more than 0.11,
     * e.g. a difference of -0.2, which also makes canAddGhostChar true.
     */
    override val requiredGhostChar: Boolean
        get() {
            val diff = ghost.angle.defPos - animal.angle.defPos
            return Language.currentDirectionFactor * toNormalizedAngle(diff) < -0.11f
        }


    init {
        animal = cylinder.animal
        // Character height, scaled down for Japanese and Chinese; the animal is drawn at 1.2 times
        // this height.
        val chs = DisplChar.relativeStringHeight * 0.25f * when(Language.current) {
            Language.Japanese -> 0.88f
            Language.ChineseTrad, Language.ChineseSimpl -> 0.92f
            else -> 1f
        }
        animal.animalRelHeight = chs * 1.2f
        animal.y.pos = y.realPos

        animal.isTyping = true

        animal.putToSleep()

        // The offsets for the reference and ghost lines grow with chs and shrink with
        // sizingFactor: chs 0.1 and a factor of 1 give 0.115 and 0.215, while the typed line uses
        // 0.
        val diff_ref = chs * (1.5f - DisplChar.sizingFactor * 0.35f)
        val diff = chs * (2.5f - DisplChar.sizingFactor * 0.35f)

        ghost = Animal(this, null,diff, chs, -1f, true)
        ghost.angle.set(animal.angle.realPos)


        // The three lines and the cursor all start at the animal's angle, shifted against the
        // writing direction by a twentieth of its deltaX.
        val angle = toNormalizedAngle(animal.angle.realPos-Language.currentDirectionFactor*animal.deltaX/20f)

        ghost_line = CylinderLine(this, angle, diff, chs, LineType.Ghost)
        ref_line = CylinderLine(this, angle, diff_ref, chs, LineType.Reference)
        typed_line = CylinderLine(this, angle, 0f, chs, LineType.Typed)

        cursor = if(showTextCursor) TextCursor(this, angle, 0f, chs, true) else null

        animal.putToSleep()
    }

    override fun addDisplayedChars(
        displChars: List<DisplChar>,
        lineDest: LineType,
        removeFlags: Long,
        animalWinning: Boolean?
    ) {
        val line : CylinderLine = when(lineDest) {
            LineType.Reference -> ref_line
            LineType.Ghost -> ghost_line
            LineType.Typed -> typed_line
        }

        // Clears flagged characters from the end before appending, so the new characters follow
        // whatever tail remains.
        line.deleteTailChars(removeFlags)

        displChars.forEach {
            // Each character sits at the line's radius z, and its height is scaled by z over the
            // cylinder radius; with deltaZ at 0 the scale is 1.
            val z = line.deltaZ + Cst.cylRadius
            val character = it.toNode(line.height.realPos*z/Cst.cylRadius)
            character.simpleMoveToParent(line, false)
            character.addFlags(Flag2.inCylinder)
            character.z.set(z) // Prend le z de la cylindre.

            character.bigBro?.let {
                // Dividing width by radius turns arc length into angle: a previous character at
                // 0.5, both deltaX at 0.02, z of 2 and a factor of 1 give 0.52.
                character.x.set(
                    toNormalizedAngle(
                        it.x.realPos + Language.currentDirectionFactor * (character.deltaX + it.deltaX) / z
                    )
                )
            }

            character.openAndShowBranch()
        }

        if(lineDest==LineType.Typed) {
            val br = line.lastChild
            // setAsDef is true only when the last character lacks notFinalString.
            var setAsDef = br?.containsAFlag(Flag2.notFinalString) != true
            var lastIsErroneous = br?.containsAFlag(Flag2.erroneousString) == true
            val newAnimalAngle = line.getTailXAnglePlus(animal.deltaX)
            animal.angle.set(newAnimalAngle, false, setAsDef)
            // The animal sleeps only when the last character carries erroneousString.
            if(lastIsErroneous) animal.putToSleep() else animal.wakeUpAndAnimate()

            cursor?.let {
                val tailXAnglePlus = line.getTailXAnglePlus(it.deltaX)
                it.x.set(tailXAnglePlus, false, true)
                it.touch()
            }
        }
        if(lineDest==LineType.Ghost) {
            val newAnimalAngle = line.getTailXAnglePlus(animal.deltaX)
            ghost.angle.set(newAnimalAngle, false, true)
            ghost.wakeUpAndAnimate()
            ghost.isWinner = animalWinning
        }

        // Suppresses characters if there are too much.
        val br = line.lastChild
        // Once the last character is final, the oldest characters are removed until the angular
        // span from first to last is within maxDelta or only the last one remains.
        if(br != null && !br.containsAFlag(Flag2.notFinalString)) while(line.firstChild!=null && line.firstChild!=br && abs(toNormalizedAngle(br.x.realPos-line.firstChild!!.x.realPos))>line.maxDelta) {
            line.firstChild!!.disconnect()
        }
    }
}
