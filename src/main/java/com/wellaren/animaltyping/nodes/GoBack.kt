/*
 * A round back button made of a yellow disk tile and the Previous icon tile, both sized to the
 * button height. Its action makes a new instance of goBackScreen the active screen. Flag 524288 is
 * or-ed into the caller's flags only when lambda is positive.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.TiledSurface

class GoBack(ref: Node?, private val root: AppRoot, private val goBackScreen: Class<out Screen>, x: Float, y: Float, height: Float, lambda: Float, flags: Long = 0L) : Button(ref, x, y, height, lambda, flags or (if(lambda > 0f) 524288L else 0L)) {

	init {
		TiledSurface(this, Cst.backDiskId, 0f, 0f, height, 0f, DiskColor.Yellow.ordinal)
		TiledSurface(this, R.drawable.icons, 0f, 0f, height, 0f, Icon.Previous.ordinal)
	}

	override fun action() {
		root.changeActiveScreenToNewOfClass(goBackScreen)
	}
}
