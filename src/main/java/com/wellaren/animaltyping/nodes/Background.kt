/*
 * Draws a strip of tiles around a cylinder, keeps only the tiles in view and picks each new tile
 * with a random transition rule. The companion holds the rules: three 8-state tables sampled by
 * cumulative probability, and a default that moves the index forward by one to three. The
 * constructor places a TiledSurface at Cst.cylRadius + deltaZ and applies the spacing, then runs
 * update(). Each update() call re-reads refCylinder's angle and camera, trims tiles outside the
 * visible arc and adds new ones at both ends.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.screens.BackCylinderRoot
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.maths.toNormalizedAngle
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Squirrel
import com.wellaren.coqlib.nodes.TiledSurface
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random

class Background(private val refCylinder: BackCylinderRoot,
                 asElder: Boolean,
                 pngId: Int,
                 y: Float,
                 deltaZ: Float,
                 height: Float,
                 flags: Long = 0L,
                 spacing: Float = 0.83f,
                 private val selectNext: (Int) -> Int = Background.Companion::defaultSelectNext) : Node(refCylinder,
    x = 0f,
    y = y,
    width = height,
    height = height,
    flags = flags or Flag2.inCylinder or 4L or 1L,
    asElder = asElder) {

    companion object {
        /**
         * Chances of moving the index forward by one, two or three steps in defaultSelectNext.
         */
        private val transition4 = floatArrayOf(
            0.60f, 0.30f, 0.10f
        )

        // 8x8 transition probabilities: row is the current tile, column the next one
        private val transition88back = floatArrayOf(
            0.00f, 0.30f, 0.50f, 0.19f,  0.01f,   0.00f,   0.00f,    0.00f,
            0.00f, 0.00f, 0.55f, 0.25f,  0.05f,   0.15f,   0.00f,    0.00f,
            0.00f, 0.00f, 0.00f, 0.50f,  0.20f,   0.20f,   0.10f,    0.00f,
            0.00f, 0.00f, 0.00f, 0.00f,  0.20f,   0.45f,   0.25f,    0.10f,
            0.05f, 0.00f, 0.00f, 0.00f,  0.00f,   0.50f,   0.30f,    0.15f,
            0.05f, 0.05f, 0.10f, 0.00f,  0.00f,   0.00f,   0.50f,    0.30f,
            0.10f, 0.10f, 0.15f, 0.05f,  0.00f,   0.00f,   0.00f,    0.60f,
            0.25f, 0.20f, 0.25f, 0.20f,  0.05f,   0.05f,   0.00f,    0.00f,
        )

        private val transition88dirt = floatArrayOf(
            0.00f, 0.50f, 0.30f, 0.01f,  0.19f,   0.00f,   0.00f,    0.00f,
            0.00f, 0.00f, 0.55f, 0.05f,  0.25f,   0.15f,   0.00f,    0.00f,
            0.00f, 0.00f, 0.00f, 0.20f,  0.60f,   0.15f,   0.05f,    0.00f,
            0.00f, 0.00f, 0.00f, 0.00f,  0.50f,   0.30f,   0.15f,    0.05f,
            0.05f, 0.00f, 0.00f, 0.00f,  0.00f,   0.50f,   0.30f,    0.15f,
            0.05f, 0.15f, 0.00f, 0.00f,  0.00f,   0.00f,   0.50f,    0.30f,
            0.05f, 0.20f, 0.15f, 0.00f,  0.00f,   0.00f,   0.00f,    0.60f,
            0.15f, 0.65f, 0.19f, 0.01f,  0.00f,   0.00f,   0.00f,    0.00f,
        )

        private val transition88justDirt = floatArrayOf(
            0.00f, 0.50f, 0.30f, 0.00f,  0.20f,   0.00f,   0.00f,    0.00f,
            0.00f, 0.00f, 0.55f, 0.00f,  0.30f,   0.15f,   0.00f,    0.00f,
            0.00f, 0.00f, 0.00f, 0.00f,  0.60f,   0.35f,   0.05f,    0.00f,
            0.00f, 0.00f, 0.00f, 0.00f,  0.50f,   0.30f,   0.15f,    0.05f,
            0.00f, 0.05f, 0.00f, 0.00f,  0.00f,   0.50f,   0.30f,    0.15f,
            0.00f, 0.20f, 0.00f, 0.00f,  0.00f,   0.00f,   0.50f,    0.30f,
            0.00f, 0.25f, 0.15f, 0.00f,  0.00f,   0.00f,   0.00f,    0.60f,
            0.00f, 0.65f, 0.25f, 0.00f,  0.10f,   0.00f,   0.00f,    0.00f,
        )

        /**
         * Walks the row for index % 8 and returns the first column where the running sum reaches
         * the uniform draw from [0, 1). Example: from tile 0, a draw of 0.6 passes 0.30 at column
         * 1 and is reached by 0.80 at column 2. The fallback covers a draw above a row total that
         * rounding left below 1.
         */
        fun selectNext8back(index: Int) : Int {
            val random = Random.nextFloat()
            val probabilityCompleteIndex = index % 8
            var probabilitySum = 0f
            repeat (8) { i ->
                probabilitySum += transition88back[probabilityCompleteIndex * 8 + i]
                if (random <= probabilitySum) {
                    return i
                }
            }
            return (probabilityCompleteIndex + 1) % 8
        }

        fun selectNext8dirt(index: Int) : Int {
            val random = Random.nextFloat()
            val probabilityCompleteIndex = index % 8
            var probabilitySum = 0f
            repeat (8) { i ->
                probabilitySum += transition88dirt[probabilityCompleteIndex * 8 + i]
                if (random <= probabilitySum) {
                    return i
                }
            }
            return (probabilityCompleteIndex + 1) % 8
        }

        fun selectNext8justDirt(index: Int) : Int {
            val random = Random.nextFloat()
            val probabilityCompleteIndex = index % 8
            var probabilitySum = 0f
            repeat (8) { i ->
                probabilitySum += transition88justDirt[probabilityCompleteIndex * 8 + i]
                if (random <= probabilitySum) {
                    return i
                }
            }
            return (probabilityCompleteIndex + 1) % 8
        }

        /**
         * A draw of 0.75 passes 0.60 and is within 0.90, so the result is index + 2; the result is
         * not wrapped.
         */
        private fun defaultSelectNext(index: Int) : Int {
            val random = Random.nextFloat()
            var probabilitySum = 0f
            transition4.forEachIndexed { i, probability ->
                probabilitySum += probability
                if (random <= probabilitySum) {
                    return index + i + 1
                }
            }
            return index + 3
        }
    }

    /**
     * Assigned in init before the first update(), which reads it.
     */
    private val surfRef : TiledSurface

    fun update() {
        val stepsToTheRightInit = refCylinder.effectiveAngle
        val cameraZLinear = refCylinder.camera.z.pos

        // The surface z starts at Cst.cylRadius + deltaZ, so this recovers deltaZ. The surface must
        // stay at least 0.01 below the camera z, or the update is abandoned.
        val deltaZCurrent = surfRef.z.realPos - Cst.cylRadius
        if (deltaZCurrent > cameraZLinear - 0.01) {
            printerror("deltaZ > cameraZ")
            return
        }

        // The surface is moved against the cylinder angle, and the tests below add
        // stepsToTheRightInit back to each tile x to get its angle in view.
        surfRef.x.set(-stepsToTheRightInit)

        val radius = deltaZCurrent + Cst.cylRadius
        if (radius < 0.01) {
            printerror("radius < 0")
            return
        }

        // atan of half the frame width over camera z; for example, frameWidth 4 at camera z 2
        // gives PI/4. The radius > cutoff test keeps the acos argument at most 1.
        val angleHalf = atan(refCylinder.frameWidth / (cameraZLinear * 2f)).toDouble()
        val cutoff = sin(angleHalf).toFloat() * (cameraZLinear + Cst.cylRadius)
        val angleMidSemiCircle = PI / 2 - angleHalf - if (radius > cutoff) {
            acos(cutoff / radius).toDouble()
        } else {
            0.0
        }

        // a radian size if we connect the two circle ends
        val chord = 2f * surfRef.deltaX / radius
        val squirrel = Squirrel(this)

        surfRef.updateTile(selectNext(0), 0)

        // drop the tiles beyond the visible arc on the right
        squirrel.goDownForced(surfRef)
        // Trimming starts chord + 0.01 beyond the bound where growth below stops, so a tile just
        // past the edge of view is kept until it is a full step out instead of being dropped as
        // soon as it is added.
        while (toNormalizedAngle(stepsToTheRightInit + squirrel.pos.x.realPos) < -angleMidSemiCircle - chord - 0.01f) {
            squirrel.goRightForced(surfRef)
            squirrel.pos.disconnectBro(true)
        }

        // drop the tiles beyond the visible arc on the left
        val squirrelLeft = Squirrel(this)
        squirrelLeft.goDownLast()
        while (toNormalizedAngle(stepsToTheRightInit + squirrelLeft.pos.x.realPos) > angleMidSemiCircle + chord + 0.01f) {
            squirrelLeft.goLeftForced(surfRef)
            squirrelLeft.pos.disconnectBro(false)
        }

        // now repeat the increment if necessary in both directions
        val squirrelRight = Squirrel(this)
        squirrelRight.goDownForced(surfRef)
        // Extends this end one chord at a time, choosing each tile from the rounded index at the
        // current end, until the angle in view reaches -angleMidSemiCircle.
        while (toNormalizedAngle(stepsToTheRightInit + squirrelRight.pos.x.realPos) > -angleMidSemiCircle) {
            val angleCurrentInit = squirrelRight.pos.x.realPos
            surfRef.updateTile(selectNext(squirrelRight.pos.piu.i.roundToInt()), 0)

            squirrelRight.goLeftForced(surfRef)

            // Set from the angle saved before moving, so the new position lies exactly one chord
            // lower, normalized.
            squirrelRight.pos.x.set(toNormalizedAngle(angleCurrentInit - chord))
        }

        val squirrelLeftEdge = Squirrel(this)
        squirrelLeftEdge.goDownLast()
        // Mirror of the loop above: it steps up by chord until the end reaches
        // +angleMidSemiCircle.
        while (toNormalizedAngle(stepsToTheRightInit + squirrelLeftEdge.pos.x.realPos) < angleMidSemiCircle) {
            val angleCurrentInit = squirrelLeftEdge.pos.x.realPos
            surfRef.updateTile(selectNext(squirrelLeftEdge.pos.piu.i.roundToInt()), 0)

            squirrelLeftEdge.goRightForced(surfRef)

            squirrelLeftEdge.pos.x.set(toNormalizedAngle(angleCurrentInit + chord))
        }
    }

    /**
     * surfRef must be built, offset and scaled before update() fills the first tiles.
     */
    init {

        surfRef = TiledSurface(null, pngId,
                0f, 0f, height,
                flags = flags or Flag2.inCylinder or 4L or 1L)

        surfRef.trShow.apply {
            setOptions(true, false)
        }

        // Matches the Cst.cylRadius offset that update() subtracts and adds back.
        surfRef.z.set(Cst.cylRadius + deltaZ)
        surfRef.scaleX.set(spacing)

        update()
    }
}
