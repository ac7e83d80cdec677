/*
 * Shows the next tile of a TiledSurface at a fixed rate of deltaT, from a timer started in open
 * and cancelled in close or once the surface is detached.
 */
package com.wellaren.animaltyping

import com.wellaren.coqlib.graph.scheduleAtFixedRateGL
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.TiledSurface
import java.util.Timer

class AnimatedSurface(
	refNode: Node,
	pngResId: Int,
	x:	    Float,
	y:	    Float,
	height: Float,
	val deltaT:	Float, // period of micro-animation
	lambda:	Float = 0f,
	flags: Long = 0
):	TiledSurface(refNode, pngResId, x, y, height, lambda, flags = flags) {

	private var timer : Timer?	= null
	private var tile:	Int		= 0

	override fun open() {
		super.open()
		timer = Timer().also { it.scheduleAtFixedRateGL(deltaT, deltaT) {
			if (this.parent == null) { // detached: stop animating
				timer?.cancel(); return@scheduleAtFixedRateGL
			}
			// Counts modulo tex.m: with tex.m = 4 the index runs 1, 2, 3, 0, 1, and so on.
			tile = (tile + 1) % tex.m
			piu.setI(tile)
		} }
	}

	override fun close() {
		super.close()
		timer?.cancel()
		timer = null
	}
}
