/*
 * Shows typing progress as a small animal icon sliding along a bar toward an arrival marker,
 * rescaled to its parent's width on open and on reshape.
 */
package com.wellaren.animaltyping.animal

import com.wellaren.animaltyping.R
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.nodes.Bar
import com.wellaren.coqlib.nodes.Framing
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.TiledSurface
import com.wellaren.coqlib.printerror

class ProgressBar(refNode: Node?, animal: Animal, hidden: Boolean) : Node(
	refNode, 0F, 0F, 18F, 4F, flags = if (hidden) 2L else 0L
) {
	/**
	 * Maps 0 to 1 onto an x from -7.5 to 7.5, the ends of the 15-wide bar. The initializer writes
	 * the field directly, so the setter first runs after init has built smallAnimal.
	 */
	var progress: Float = 0F
		set(newProgress) {
			field = newProgress
			smallAnimal.x.set(
				15F * progress - 7.5F, progress == 0F
			)
		}
	private val smallAnimal: TiledSurface

	init {
		Bar(this, Framing.center, 0.5F, 15F, R.drawable.bar_ct_progr)
		TiledSurface(this, R.drawable.arrival, 7.6F, 0.4F, 1F, 0F)
		smallAnimal = TiledSurface(this, R.drawable.animals_small, 0F, 0F, 1F, 5F)
		animal.setProgressBar(this)
	}

	override fun open() = setSizes(true)
	override fun reshape() = setSizes()

	fun setAnimalId(id: Int) { smallAnimal.updateTile(id, 0) }

	private fun setSizes(isOpening: Boolean = false) {
		val p = parent ?: return printerror("No parent.")
		// Scales this 18-wide node to the parent's width; for example, a parent 36 wide gives a
		// factor of 2.
		val factor = p.width.realPos / width.realPos
		scaleX.set(Language.currentDirectionFactor * factor, isOpening)
		scaleY.set(factor, isOpening)
		y.set(-p.height.realPos / 2F + deltaY, isOpening)
	}

}
