/*
 * Draws a line on the typing cylinder whose depth and tolerance depend on whether it is a ghost,
 * reference or typed line. getTailXAnglePlus turns the line's angle, its last child's angle and a
 * horizontal offset into the normalized angle of the line's tail.
 */
package com.wellaren.animaltyping.lesson

import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Flag2
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.maths.toNormalizedAngle
import com.wellaren.coqlib.nodes.Node

class CylinderLine(ref: TypedDisplayerCylindric, x: Float, y: Float, height: Float, type: LineType)
                : Node(ref, x, y, 1f, height, flags = Flag2.inCylinder) {
    val deltaZ: Float
    val maxDelta: Float

    init {
        // Only ghost lines sit one unit deeper; maxDelta is simply fixed per type here.
        when (type) {
            LineType.Ghost -> { deltaZ = -1f; maxDelta = 0.025f }
            LineType.Reference -> { deltaZ = 0f; maxDelta = 0.225f }
            LineType.Typed -> { deltaZ = 0f; maxDelta = 0.075f }
        }
    }

    fun getTailXAnglePlus(refDeltaX: Float): Float {
        val nextDeltaX = lastChild?.deltaX ?: 0f
        // The offset is divided by deltaZ + cylRadius, which is 19 for ghost lines and 20 otherwise,
        // and its sign follows the language direction.
        val nextXAPlus = Language.currentDirectionFactor * (refDeltaX + nextDeltaX)/(deltaZ + Cst.cylRadius)
        // The angle adds this node's position, the last child's position (0 without children) and
        // the converted offset before normalizing.
        val angle = x.realPos + (lastChild?.x?.realPos ?: 0f) + nextXAPlus
        return angle.toNormalizedAngle()
    }
}
