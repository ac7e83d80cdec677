package com.wellaren.coqlib.nodes

import com.wellaren.coqlib.R
import com.wellaren.coqlib.maths.Digits
import kotlin.math.abs

/**
 * A number drawn with the digit tiles of `resource` (sheets indexed by Digits): a minus sign, or a
 * plus with showPlus, then the digits and the unit formatted_milli if any. With Digits.Second the
 * value is in tenths of a second (shown "1.5s"). alignment 0 centres the number on x, 1 starts it
 * at x. The node's width follows the number.
 */
class NumberNode(ref: Node?, value: Int, x: Float, y: Float, height: Float,
				 lambda: Float = 0f, private val alignment: Int = 0,
				 private val resource: Int = R.drawable.digits_black,
				 private val formatted_milli: Digits? = null, private val showPlus: Boolean = false
) : Node(ref, x, y, height, height, lambda) {

	init {
		update(value)
	}

	fun update(value: Int) {
		val tiles = tilesOf(value)
		var child = firstChild
		var tileWidth = 0f
		val surfaces = tiles.map { tile ->
			val surface = child as? TiledSurface
				?: TiledSurface(this, resource, 0f, 0f, height.realPos, 0f, tile).also {
					if (containsAFlag(1L)) it.openAndShowBranch()
				}
			surface.updateTileI(tile)
			tileWidth = surface.width.realPos
			child = surface.littleBro
			surface
		}
		while (child != null) {
			val next = child.littleBro
			child.disconnect()
			child = next
		}
		val start = if (alignment == 1) tileWidth / 2f else -tileWidth * (tiles.size - 1) / 2f
		surfaces.forEachIndexed { i, s -> s.x.set(start + i * tileWidth) }
		width.set(tiles.size * tileWidth)
	}

	private fun tilesOf(value: Int): List<Int> {
		val tiles = mutableListOf<Int>()
		if (value < 0) tiles.add(Digits.Minus.ordinal)
		else if (showPlus && value > 0) tiles.add(Digits.Plus.ordinal)
		val digits = abs(value).toString().map { it - '0' }
		if (formatted_milli == Digits.Second) {
			val tenths = digits.last()
			tiles.addAll(digits.dropLast(1).ifEmpty { listOf(0) })
			tiles.add(Digits.Dot.ordinal)
			tiles.add(tenths)
		} else tiles.addAll(digits)
		formatted_milli?.let { tiles.add(it.ordinal) }
		return tiles
	}
}
