/*
 * Draws one animal from its sprite sheet, taking the sheet and tile from the kind and stepping the
 * frame each time animate is called.
 */
package com.wellaren.animaltyping.animal

import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.R
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.nodes.TiledSurface
import kotlin.math.abs

class AnimalSurface(
	refAnimal: Animal, kind: AnimalKind, bubble: AnimalBubble?
) : TiledSurface(refAnimal, R.drawable.animals_a, 0F, 0F, 1F, 8F, 0, Flag2.canFlip, asElderBigbro = true) {

	// Current animation frame
	private var currentJTile = 0

	init {
		trExtra.hardSet(Language.currentIsRightToLeft)
		updateTo(kind)
	}

	fun updateTo(newKind: AnimalKind) {
		updatePng(newKind.pngResId)
		updateTileI(newKind.pngTile)
	}

	fun animate() {
		// Frames go 0, 1, 2, 3, 4, 3, 2, 1 and repeat, because the counter wraps from 5 to -3.
		updateTileJ(abs(currentJTile))
		currentJTile++
		if (currentJTile > 4) currentJTile -= 8
	}

}
