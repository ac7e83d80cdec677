/*
 * Draws two hands over the keyboard. Each hand is a child node holding a textured palm mesh and
 * five fingers: ids 0–4 belong to the left hand and 5–9 to the right. setDefPos rests each hand
 * beside the home-row key of its first active finger, and marks fingers that own no home-row key
 * as inactive. setToKeyboardButton moves one hand and one finger tip onto a key. setToDefPos
 * returns everything to that rest pose and clears highlights.
 */
package com.wellaren.animaltyping.keyboard

import android.opengl.GLES20
import com.wellaren.animaltyping.R
import com.wellaren.coqlib.MKC
import com.wellaren.coqlib.graph.Mesh
import com.wellaren.coqlib.maths.Vector2
import com.wellaren.coqlib.maths.minus
import com.wellaren.coqlib.maths.truncated
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Surface

class Hands(private val vk: Keyboard) : Node(vk, 0f, 0f, 16f, 5f) {
    private var leftHand = Node(this, 0f, 0f, 1f, 1f, 10f)
    private var rightHand = Node(this, 0f, 0f, 1f, 1f, 10f)

    /**
     * Kotlin runs initializers in declaration order, so this block runs before `fingers` below is
     * assigned.
     */
    init { // Palms are added before the fingers.
        Surface(leftHand, R.drawable.hand, 0f, palmTopY, 1f, 0f, mesh = leftPalmMesh)
        Surface(rightHand, R.drawable.hand, 0f, palmTopY, 1f, 0f, mesh = rightPalmMesh)
    }

    /**
     * Array index equals finger id; ids below 5 hang from the left hand.
     */
    private var fingers =
        Array(10) { Finger(if (it<5) leftHand else rightHand, it) }

    /**
     * Must come after `fingers` is built, because setDefPos iterates it.
     */
    init {
        setDefPos(false)
    }

    /**
     * Fingers go back to their default pose and lose their highlight; both hands return to a zero
     * offset from their default position.
     */
    fun setToDefPos() {
        fingers.forEach {
            it.setToDefPos()
            it.highlight(false)
        }
        leftHand.y.setRelToDef(0f, hasOrigin = false)
        rightHand.y.setRelToDef(0f, hasOrigin = false)
        leftHand.x.setRelToDef(0f, hasOrigin = false)
        rightHand.x.setRelToDef(0f, hasOrigin = false)
    }
    /**
     * Highlights only the finger with the given id; an id matching no finger clears every
     * highlight.
     */
    fun justEmphFinger(fingerId: Int) {
        fingers.forEach {
            it.highlight( it.fingerId == fingerId )
        }
    }
    fun setDefPos(forTest: Boolean) {
        // For each home-row key, the finger id the current key settings assign to it; an entry's
        // index is that key's home-row position.
        val flatten = MKC.homerow.map { vk.ks.fingerIdOfMKC[it] }.toIntArray()
        // Left hand: the first active finger (from index to pinky) gives the reference key.
        var refL: Vector2? = null
        var deltaXL = 0f
        // Finger 4 is skipped, so its isActive is never changed here.
        for (i in 3 downTo 0) {
            val f = fingers[i]
            // The left hand uses the first home-row key owned by finger i; the right hand uses the
            // last one.
            val pos = flatten.indexOf(i)
            f.isActive = pos>=0
            if (f.isActive && refL == null) {
                // Home row position to key index.
                refL = vk.getPosOfKeyWith(pos + 24)
                // Offset from that key to the hand's x, e.g. finger 3 gives 1.5 and finger 0 gives
                // 4.5; on the right, finger 6 gives -1.5 and finger 9 gives -4.5.
                deltaXL = 4.5f-i
            }
            f.setToDefPos()
        }
        if (refL != null) {
            leftHand.x.set(refL.x + deltaXL, false, true)
            leftHand.y.set(refL.y, false, true)
        } else {
            leftHand.x.set(-1f, false, true)
            leftHand.y.set(if (forTest) -1f else -3f, false, true)
        }
        // Right hand: the first active finger (from index to pinky) gives the reference key.
        var refR: Vector2? = null
        var deltaXR = 0f
        for (i in 6..9) {
            val f = fingers[i]
            val pos = flatten.lastIndexOf(i)
            f.isActive = pos>=0
            if (f.isActive && refR == null) {
                refR = vk.getPosOfKeyWith(pos + 24)
                deltaXR = 4.5f-i
            }
            f.setToDefPos()
        }
        if (refR != null) {
            rightHand.x.set(refR.x + deltaXR, false, true)
            rightHand.y.set(refR.y, false, true)
        } else {
            rightHand.x.set(-1f, false, true)
            rightHand.y.set(if (forTest) -1f else -3f, false, true)
        }
    }

    fun setToKeyboardButton(kb: KeyboardButton) {
        // Fingers 4 and 5 are only highlighted together; neither hand nor finger moves.
        if (kb.fingerId==4 || kb.fingerId==5) {
            fingers[4].highlight(true)
            fingers[5].highlight(true)
            return
        }
        val finger = fingers[kb.fingerId]
        val hand = if (kb.fingerId<5) leftHand else rightHand
        // Key position measured from this node's current real position.
        val fingerTipAbs = kb.positionInParent(vk)- Vector2(x.realPos, y.realPos)
        fingerTipAbs.let {
            // Where the finger tip sits when hand and finger are both at their default positions.
            val fingAtBefore = hand.y.defPos+finger.smTopY.defPos
            val raw = it.y - fingAtBefore
            // The hand takes the raw offset passed through truncated(1.1f); the finger tip is then
            // set from the hand's resulting real position, so it covers the rest of the gap.
            hand.y.setRelToDef(raw.truncated(1.1f), false)
            finger.smTopY.setPos(it.y - hand.y.realPos)

            // Same steps for x as for y above.
            val fingXatBefore = hand.x.defPos+finger.smTopX.defPos
            val rawx = it.x - fingXatBefore
            hand.x.setRelToDef(rawx.truncated(1.1f), false)
            finger.smTopX.setPos(it.x - hand.x.realPos)
        }
        // Fingers highlighted earlier stay highlighted.
        finger.highlight(true)
    }
    companion object {
        /**
         * y of the palm surfaces in each hand.
         */
        const val palmTopY = -2.25f
        /**
         * Twenty base points, mirrored about x = 0: the left palm uses indices 0–9 and the right
         * palm uses 19 down to 10.
         */
        val vfBasePos_x = floatArrayOf(-5.8f,-4.65f, -4.65f, -3.6f, -3.6f, -2.6f,  -2.6f, -1.7f, -1.6f, -.6f, .6f, 1.6f, 1.7f, 2.65f, 2.65f, 3.6f, 3.6f, 4.65f, 4.65f, 5.8f)
        val vfBasePos_y = floatArrayOf(0f, 0.4f, 0.4f, 0.4f, 0.4f, 0.2f, 0.2f, -0.2f, -1f, -1.3f, -1.3f, -1f, -0.2f, 0.2f, 0.2f, 0.4f, 0.4f, 0.4f, 0.4f, 0f)
        /**
         * Triangle list over 15 vertices, shared by both palms: six triangles strip from pinky to
         * middle, and five fan out from vertex 8.
         */
        private val palmIndices = intArrayOf(
            0,1,2, // Little
            1,2,3,
            2,3,4, // Ring
            3,4,5,
            4,5,6, // Middle
            5,6,7,
            8,9,10, // Index
            8,10,11,
            8,11,12,
            8,12,13,
            8,13,14  // Thumb
        )

        /**
         * Eight floats per vertex: x, y, z, then 0,0,1, then two values in 0..1.
         */
        private val leftPalmMesh = Mesh(vertices = floatArrayOf(
            -6.5f, -3f, 0f, 0f, 0f,1f,  0f, 1f,
            vfBasePos_x[0], vfBasePos_y[0], 0f, 0f, 0f, 1f,  0f, 0f, //pinkyBase
            -5.5f, -3f, 0f, 0f, 0f,1f,   .66f, 1f,
            vfBasePos_x[2], vfBasePos_y[2], 0f, 0f, 0f, 1f,  .66f, 0f, //ringBase
            -4.5f, -3f, 0f, 0f, 0f,1f,  .7f, 1f,
            vfBasePos_x[4], vfBasePos_y[4], 0f, 0f, 0f, 1f,  .7f, 0f,
            vfBasePos_x[6], -3f, 0f, 0f, 0f,1f,   .8f, 1f,
            vfBasePos_x[6], vfBasePos_y[6], 0f, 0f, 0f, 1f,  .8f, 0f,
            vfBasePos_x[6], -2f, 0f, 0f, 0f,1f,   .33f, .5f,
            vfBasePos_x[6], vfBasePos_y[6], 0f, 0f, 0f, 1f,  .33f, 0f,
            vfBasePos_x[7], vfBasePos_y[7], 0f, 0f, 0f, 1f,  1f, 0f, //indexBase
            vfBasePos_x[8], vfBasePos_y[8], 0f, 0f, 0f, 1f,  1f, .333f, //webThumb.
            vfBasePos_x[9], vfBasePos_y[9], 0f, 0f, 0f, 1f,  1f, .667f,
            -1.6f, -3f, 0f, 0f, 0f,1f, 1f, 1f,
            vfBasePos_x[6], -3f, 0f, 0f, 0f,1f, .33f, 1f),  palmIndices, GLES20.GL_TRIANGLES)
        /**
         * The left palm with x negated, built from the same vertex order and the same index list.
         */
        private val rightPalmMesh = Mesh(vertices = floatArrayOf(
            6.5f, -3f, 0f, 0f, 0f,1f,  0f, 1f,
            vfBasePos_x[19], vfBasePos_y[19], 0f, 0f, 0f, 1f, 0f, 0f, //pinkyBase
            5.5f, -3f, 0f, 0f, 0f,1f,  .66f, 1f,
            vfBasePos_x[17], vfBasePos_y[17], 0f, 0f, 0f, 1f,  .66f, 0f, //ringBase
            4.5f, -3f, 0f, 0f, 0f,1f,  .7f, 1f,
            vfBasePos_x[15], vfBasePos_y[15], 0f, 0f, 0f, 1f,  .7f, 0f,
            vfBasePos_x[13], -3f, 0f, 0f, 0f,1f,   .8f, 1f,
            vfBasePos_x[13], vfBasePos_y[13], 0f, 0f, 0f, 1f,  .8f, 0f,
            vfBasePos_x[13], -2f, 0f, 0f, 0f,1f,   .33f, .5f,
            vfBasePos_x[13], vfBasePos_y[13], 0f, 0f, 0f, 1f,  .33f, 0f,
            vfBasePos_x[12], vfBasePos_y[12], 0f, 0f, 0f, 1f,  1f, 0f, //indexBase
            vfBasePos_x[11], vfBasePos_y[11], 0f, 0f, 0f, 1f,  1f, .333f, //webThumb.
            vfBasePos_x[10], vfBasePos_y[10], 0f, 0f, 0f, 1f,  1f, .667f,
            1.6f, -3f, 0f, 0f, 0f,1f, 1f, 1f,
            vfBasePos_x[13], -3f, 0f, 0f, 0f,1f, .33f, 1f),  palmIndices, GLES20.GL_TRIANGLES)
    }
}
