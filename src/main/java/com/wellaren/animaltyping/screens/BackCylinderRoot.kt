/*
 * Keeps one Animal that can sit inside the cylinder or be taken out of it, and adjusts the camera
 * and a shift angle from the input mode, the screen orientation and the screen size. It also
 * builds or removes a stack of layered Background children when the theme changes to or from
 * green. checkCamera runs on every reshape and whenever the typing mode is set. The foreground
 * layer built by addBackGround is kept so that putBackAnimal can place the animal next to it.
 * willDrawFrame walks the children on each frame to update the Backgrounds.
 */
package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.animal.Animal
import com.wellaren.animaltyping.nodes.Background
import com.wellaren.animaltyping.user.Theme
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.maths.SmoothAngle
import com.wellaren.coqlib.maths.SmoothAngleWithDrift
import com.wellaren.coqlib.nodes.RootNode
import com.wellaren.coqlib.nodes.Squirrel
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.printwarning
import kotlin.math.sqrt

class BackCylinderRoot(private val backScreen: BackScreen, private val root: AppRoot) :
    RootNode(backScreen, root) {
    companion object {
        private const val frontZ = 0.4f
        private const val frontY = -0.1f
        private val floorSize = sqrt(4.64f) * 0.62f
        private const val decoHeight = 1.1f
    }

    val animal = Animal(this, this, Cst.animalY, Cst.animalHeight, 0f, true)

    val animalAngleWithDrift = SmoothAngleWithDrift(0f, 5f)
    private val shiftAngle = SmoothAngle(0f, 5f)
    /**
     * Sum of the drifting animal angle and the layout shift; getDetachedAnimal uses it to turn the
     * cylinder position into a flat x.
     */
    val effectiveAngle get() = animalAngleWithDrift.pos + shiftAngle.pos

    init {
        removeFlags(33554440L)
    }

    /**
     * Null means the input mode is not known yet, and checkCamera has its own camera cases for
     * null.
     */
    private var typingWithKeyboard: Boolean? = null
    private fun checkCamera() {
        // Also passed as the second argument of every camera set call below.
        val notGreen = themeUsed != Theme.Green
        // Outside the green theme, any known input mode is treated as keyboard typing.
        val typing = if (this.typingWithKeyboard != null && notGreen) true else this.typingWithKeyboard
        val isLandscape = width.realPos > height.realPos
        val isSmall = root.ctx.isSmallScreen()
        val key = Triple(typing, isLandscape, isSmall)
        // The key has three typing values, two orientations and two sizes, and each of the 12
        // combinations has a branch. Outside the green theme typing is never false, so the false
        // branches run only in the green theme.
        if (key == Triple(true, true, false)) {
            camera.y.set(-0.04f, notGreen)
            camera.y_center.set(-0.1f, notGreen)
        } else if (key == Triple(true, true, true)) {
            camera.y.set(0.1f, notGreen)
            camera.y_center.set(-0.1f, notGreen)
        } else if (key == Triple(false, true, false)) {
            camera.y.set(0.1f, notGreen)
            camera.y_center.set(0.2f, notGreen)
        } else if (key == Triple(false, true, true)) {
            camera.y.set(0.15f, notGreen)
            camera.y_center.set(0.2f, notGreen)
        } else if (key == Triple(null, true, true) || key == Triple(null, true, false)) {
            camera.y.set(0.2f, notGreen)
            camera.y_center.set(0.4f, notGreen)
        } else if (key == Triple(true, false, false)) {
            camera.y.set(0.15f, notGreen)
            camera.y_center.set(0.1f, notGreen)
        } else if (key == Triple(true, false, true)) {
            camera.y.set(0.15f, notGreen)
            camera.y_center.set(0f, notGreen)
        } else if (key == Triple(false, false, false)) {
            camera.y.set(0.2f, notGreen)
            camera.y_center.set(0.2f, notGreen)
        } else if (key == Triple(false, false, true)) {
            camera.y.set(0.15f, notGreen)
            camera.y_center.set(0.15f, notGreen)
        } else if (key == Triple(null, false, true)) {
            camera.y.set(-0.05f, notGreen)
            camera.y_center.set(-0.2f, notGreen)
        } else if (key == Triple(null, false, false)) {
            camera.y.set(0.1f, notGreen)
            camera.y_center.set(-0.2f, notGreen)
        }
        // Landscape with null typing and a left-to-right language gives
        // -0.3 * width / Cst.cylRadius, so a width of 4 gives -0.06. Portrait with null typing
        // gives 0.
        shiftAngle.pos = when (Pair(isLandscape, typing)) {
            // Non-null typing goes to the else branch, which scales Cst.cylDefShift by the
            // language direction factor before the same width / Cst.cylRadius scaling.
            false to null -> 0f
            true to null -> if (Language.currentIsRightToLeft) {
                -0.25f
            } else {
                -0.3f
            }

            else -> -Language.currentDirectionFactor * Cst.cylDefShift
        } * width.realPos / Cst.cylRadius
    }

    /**
     * The field is stored first because checkCamera reads it.
     */
    fun setTypingWithKeyboardAndCamera(isTypingWithKeyboard: Boolean?) {
        typingWithKeyboard = isTypingWithKeyboard
        checkCamera()
    }

    /**
     * Starts as Black, so an early updateToTheme(Black) returns at once, and the first Green call
     * builds the layers.
     */
    private var themeUsed = Theme.Black
    fun updateToTheme(theme: Theme) {
        if (theme == themeUsed) return
        themeUsed = theme
        if (theme == Theme.Green) addBackGround()
        else removeBackGround()
    }

    /**
     * Set by addBackGround and cleared by removeBackGround. When it is null, putBackAnimal
     * attaches the animal straight to this node.
     */
    private var foreground: Background? = null

    fun putBackAnimal() {
        // An animal already flagged as in the cylinder is left alone; an error is logged only if
        // its parent is not this node.
        if (animal.containsAFlag(Flag2.inCylinder)) {
            if (animal.parent != this) printerror("Not in cylinder?")
            return
        }
        // Puts the animal out at the cylinder radius; getDetachedAnimal resets z to 0.
        animal.z.set(Cst.cylRadius, true, true)
        animal.addFlags(Flag2.inCylinder)
        // The local copy lets the null check smart-cast the mutable field.
        val foreground = foreground
        if (foreground != null) animal.moveToBro(foreground, true)
        else animal.moveToParent(this, false)
    }

    fun getDetachedAnimal(): Animal {
        // An animal already detached is handed back without its x being recomputed from the
        // angles.
        if (animal.parent != this) {
            printwarning("Animal already detached.")
            animal.removeFlags(Flag2.inCylinder)
            animal.disconnect()
            return animal
        }
        // Turns the combined angle into an x offset with the same factor Cst.cylRadius used for
        // shiftAngle. An effectiveAngle of 0.1 and an animal angle of 0.05 give x = 3.
        animal.x.set((effectiveAngle + animal.angle.pos) * Cst.cylRadius, true, true)
        // Undoes the z = Cst.cylRadius set by putBackAnimal.
        animal.z.set(0f, true, true)
        animal.removeFlags(Flag2.inCylinder)
        animal.disconnect()
        return animal
    }

    fun willDrawFrame() {
        val squirrel = Squirrel(this)
        // Calls update on each Background child, moving right from the first; nothing runs if
        // goDownWithout returns false.
        if (squirrel.goDownWithout(2L)) {
            do {
                (squirrel.pos as? Background)?.update()
            } while (squirrel.goRightWithout(2L))
        }
    }

    /**
     * Width and height decide both the landscape key and the shift scaling, so the camera is
     * recomputed after every resize.
     */
    override fun reshape() {
        super.reshape()
        checkCamera()
    }

    private fun addBackGround() {
        val squirrel = Squirrel(this)
        // With no children at all, an error is logged and no layers are built.
        if (!squirrel.goDown()) return printerror("Cylinder not init.")
        do {
            // Any existing Background stops the build, so calling this twice does not duplicate
            // the layers.
            if (squirrel.pos is Background) return
        } while (squirrel.goRight())
        // Three underground layers with a fourth argument of -0.4, -1.0 (-2.5 * 0.4) and -2.5,
        // each with its own selectNext function.
        Background(this, true, R.drawable.back_underground, -frontZ, 0.3f, 0.6f, 0L, 0.75f,
            Background.Companion::selectNext8dirt)
        Background(this, true, R.drawable.back_underground, -2.5f * frontZ, 0.3f, 1.1f, 0L, 0.75f,
            Background.Companion::selectNext8justDirt)
        Background(this, true, R.drawable.back_underground, -2.5f, 0.3f, 3f, 0L, 0.75f,
            Background.Companion::selectNext8justDirt)
        // floorSize is sqrt(4.64) * 0.62, about 2.154 * 0.62 = 1.336.
        Background(
            this, true, R.drawable.back_trail,
            0.1f, -0.099999994f, floorSize,
            Flag2.floor
        )
        Background(
            this, true, R.drawable.back_trail,
            0.5f, -1.1f, floorSize,
            Flag2.floor
        )
        Background(this, true, R.drawable.back_decos, 1.14f, -1.6f, decoHeight,
            selectNext = Background.Companion::selectNext8back)
        Background(
            this, true, R.drawable.back_clouds,
            2.3f, -3.5f, 0.7f, 0L, 2.5f,
        )
        Background(
            this, true, R.drawable.back_hills,
            2.3f, -5f, 1.3f, 0L, 1.5f,
        )
        Background(
            this, true, R.drawable.back_clouds,
            4f, -7.5f, 0.7f, 0L, 2.5f,
        )
        // Built last and kept in the field so putBackAnimal can move the animal next to it.
        foreground = Background(
            this, false, R.drawable.foreground_plants,
            frontY, frontZ, 0.3f
        )
    }

    private fun removeBackGround() {
        // Cleared first, so putBackAnimal stops using a layer that is about to be disconnected.
        foreground = null
        val squirrel = Squirrel(this)
        if (!squirrel.goDown()) return
        while (true) {
            if (squirrel.pos is Background) {
                // After a disconnect, the squirrel moves to a sibling or back up, and continue
                // checks that new position without stepping right. A false result ends the walk.
                if (!squirrel.disconnectAndGoToBroOrUp()) return
                continue
            }
            if (!squirrel.goRight()) return
        }
    }
}
