/*
 * Prepares each node's model matrix and display values before drawing, and returns the Surface to
 * draw or null. Flagged roots build their own matrix, and every other node with a parent starts
 * from a copy of the parent's matrix, so parents must be handled before their children.
 */
package com.wellaren.animaltyping

import com.wellaren.animaltyping.animal.Animal
import com.wellaren.animaltyping.keyboard.Finger
import com.wellaren.animaltyping.screens.BackCylinderRoot
import com.wellaren.coqlib.RenderingChrono
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.maths.rotateX
import com.wellaren.coqlib.maths.rotateY
import com.wellaren.coqlib.maths.rotateYandTranslateYZ
import com.wellaren.coqlib.maths.rotateZ
import com.wellaren.coqlib.maths.scale
import com.wellaren.coqlib.maths.translate
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.RootNode
import com.wellaren.coqlib.nodes.Surface
import kotlin.math.PI
import kotlin.math.atan

fun Node.setNodeForDrawingAT(): Surface? = if(containsAFlag(64L)) {
	(this as RootNode).setModelMatrix()
	// Background cylinder roots are pushed back by the cylinder radius and then turned by their
	// effective angle.
	if(this is BackCylinderRoot) {
		translate(piu.model, 0f, 0f, -Cst.cylRadius)
		rotateY(piu.model, effectiveAngle)
	}
	null
} else {
	val np = parent
	if(np == null) {
		printerror("Non root without parent.")
		null
	} else {
		// Copies all 16 floats of the parent's model matrix, and the steps below change this copy
		// in place.
		System.arraycopy(np.piu.model, 0, piu.model, 0, 16)
		if(firstChild != null) {
			if(containsAFlag(Flag2.inCylinder)) {
				if(this is Animal) {
					// Inside the cylinder, an Animal uses angle.pos where other groups use x.pos,
					// and only an Animal group is scaled.
					rotateYandTranslateYZ(piu.model, angle.pos, y.pos, z.pos)
					scale(piu.model, scaleX.pos, scaleY.pos, 1f)
				}
				else rotateYandTranslateYZ(piu.model, x.pos, y.pos, z.pos)
			}
			else {
				translate(piu.model, x.pos, y.pos, z.pos)
				scale(piu.model, scaleX.pos, scaleY.pos, 1f)
			}
			null
		} else {
			val s = this as? Surface ?: return null
			// A result of 0 skips the surface, and any other value becomes piu.show.
			val currTr = s.trShow.setAndGet(containsAFlag(1L))
			if (currTr == 0f) null
			else {
				piu.show = currTr
				if(containsAFlag(Flag2.inCylinder)) rotateYandTranslateYZ(piu.model, x.pos, y.pos, z.pos)
				else translate(piu.model, x.pos, y.pos, z.pos)
				if(containsAFlag(Flag2.floor)) rotateX(piu.model, - atan(2.5f))
				if(containsAFlag(Flag2.canFlip)) rotateY(piu.model, PI.toFloat() * s.trExtra.get())
				if(containsAFlag(Flag2.extraAsEmph)) piu.emph = s.trExtra.get() * 0.6f
				if(containsAFlag(Flag2.rotating))
					rotateZ(piu.model,
						if(containsAFlag(Flag2.reverseRot)) RenderingChrono.elapsedAngle
						else -.5f * RenderingChrono.elapsedAngle
					)
				if(this is Finger) updateVertices()
				// With flag 32L the size follows currTr, so width 2 at currTr 0.5 scales by 1.
				if(containsAFlag(32L)) scale(piu.model, width.pos * currTr, height.pos * currTr, 1f)
				else scale(piu.model, width.pos, height.pos, 1f)
				s
			}
		}
	}
}
