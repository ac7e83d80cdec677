/*
 * Draws one finger as a textured four-vertex strip. The two base vertices stay fixed below the
 * finger's base points, and the two tip vertices follow a smoothed top position. setToDefPos sets
 * that target according to isActive, and updateVertices rebuilds the tip from the current position
 * into the mesh buffer.
 */
package com.wellaren.animaltyping.keyboard

import android.opengl.GLES20
import com.wellaren.animaltyping.R
import com.wellaren.coqlib.graph.Mesh
import com.wellaren.coqlib.maths.SmoothPos
import com.wellaren.coqlib.maths.Vector2
import com.wellaren.coqlib.maths.crossProduct
import com.wellaren.coqlib.maths.minus
import com.wellaren.coqlib.maths.normalize
import com.wellaren.coqlib.maths.plus
import com.wellaren.coqlib.maths.times
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Surface

class Finger(ref: Node, val fingerId: Int) : Surface(
    ref,
    R.drawable.finger,
    0f,0f,1f,0f,
    128L,
    Mesh(vertices(fingerId), null, GLES20.GL_TRIANGLE_STRIP)
) {
    var isActive: Boolean = true

    /**
     * Half the finger width: it pushes the tip past the top point and spaces the two tip vertices
     * apart.
     */
    private val upDelta = vfWidth[fingerId] / 2f
    private val base = Vector2(
        (Hands.vfBasePos_x[2 * fingerId ] + Hands.vfBasePos_x[2 * fingerId + 1]) / 2,
        (Hands.vfBasePos_y[2 * fingerId ] + Hands.vfBasePos_y[2 * fingerId + 1]) / 2 - 2.25f)
     val smTopX: SmoothPos
     val smTopY: SmoothPos

    init {
        // Ids 4 and 5 start at y -2 with x spread 1.3 times wider, so id 4 starts at x -0.65; id 0
        // starts at x -4.5.
        if (fingerId>3 && fingerId<6)
        {
            smTopX = SmoothPos((fingerId - 4.5f)*1.3f, 10f)
            smTopY = SmoothPos(-2f, 10f)
        }
        else
        {
            smTopX = SmoothPos(fingerId - 4.5f, 10f)
            smTopY = SmoothPos(0f, 10f)
        }
    }

    fun setToDefPos()
    {
        if (isActive)
        {
            smTopX.setRelToDef(0f, false)
            smTopY.setRelToDef(0f, false)
        }
        else {
            // Inactive fingers shift 0.4 toward their side (negative x for ids below 5) and 1.25
            // down.
            smTopX.setRelToDef((if (fingerId < 5) -0.4f else 0.4f), false)
            smTopY.setRelToDef(-1.25f, false)
        }
    }

    fun highlight(isOn:Boolean)
    {
        piu.i = if (isOn) 1f else 0f
    }

    fun updateVertices() {
        val vTop = Vector2(smTopX.pos, smTopY.pos)
        // Example: top (0,0), base (0,-3) and upDelta 0.5 give a center line of (0,0.5) and a tip
        // point v0 of (0,0.5).
        val vCenterLine = normalize(vTop minus base) * upDelta
        val vWidth = crossProduct(vCenterLine)
        val v0 = vTop plus vCenterLine
        val v1 = v0 minus vWidth
        val v2 = v0 plus vWidth
        mesh!!.setXofVertex(v1.x, 0)
        mesh.setYofVertex(v1.y, 0)
        mesh.setXofVertex(v2.x, 1)
        mesh.setYofVertex(v2.y, 1)
        mesh.updateVerticesBuffer()
    }

    companion object {
        private val vfWidth = floatArrayOf( 0.85f, 0.9f, 0.95f, 0.9f, 1f, 1f, 0.9f, 0.95f, 0.9f, 0.85f)
        private fun vertices(fingerId: Int): FloatArray = floatArrayOf(
            -0.5f, 0.5f, 0f, 0f, 0f, 1f, 0f, 0f,
            0.5f, 0.5f, 0f, 0f, 0f, 1f, 1f, 0f,
            Hands.vfBasePos_x[2 * fingerId], Hands.vfBasePos_y[2 * fingerId] - 2.25f, 0f, 0f, 0f, 1f, 0f, 1f,
            Hands.vfBasePos_x[2 * fingerId + 1], Hands.vfBasePos_y[2 * fingerId + 1] - 2.25f, 0f, 0f, 0f, 1f, 1f, 1f
    )
    }
}
