package com.wellaren.coqlib.graph

import com.wellaren.coqlib.R
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.TiledSurface

/**
 * Named colours. `color` is a fresh RGBA copy each time, so callers may change it (e.g. alpha).
 */
enum class Color(private val rgb: Int) {
	Black(0x000000), Blue(0x2050E0), BlueAzure(0x007FFF), BlueSky(0x87CEEB), BlueSky2(0xB0E0F5),
	Gray(0x808080), GrayDark(0x404040), GrayDark2(0x2A2A2A), GrayLight(0xC0C0C0),
	GreenAo(0x008000), GreenAvocado(0x568203), GreenDarkCyan(0x008B8B), GreenElectric(0x00E000),
	GreenElectric2(0xA0F0A0), GreenFluo(0x40FF20),
	OrangeBronze(0xCD7F32), OrangeSaffron(0xF4A430), OrangeSaffron2(0xF8D090),
	PurbleChinaPink(0xDE6FA1), PurbleElectricIndigo(0x6F00FF), Purple(0x800080),
	Red(0xFF0000), RedCoquelicot(0xFF3800), RedOrange2(0xFFA090),
	White(0xFFFFFF), WhiteBeige(0xF5F5DC),
	YellowAmber(0xFFBF00), YellowCitrine(0xE4D00A), YellowLemon(0xFFF44F);

	val color: FloatArray get() = floatArrayOf(
		(rgb shr 16 and 255) / 255f, (rgb shr 8 and 255) / 255f, (rgb and 255) / 255f, 1f)
}

/** Tiles of coqlib's R.drawable.disks, in this order. */
enum class DiskColor { Yellow, Orange, Red, Gray, Green, Blue, White }

fun Node.addColorDisk(x: Float, y: Float, height: Float, diskColor: DiskColor,
                      lambda: Float = 0f, flags: Long = 0L): TiledSurface =
	TiledSurface(this, R.drawable.disks, x, y, height, lambda, diskColor.ordinal, flags)

fun addColorDisk(node: Node, x: Float, y: Float, height: Float, diskColor: DiskColor): TiledSurface =
	node.addColorDisk(x, y, height, diskColor)

fun TiledSurface.setToDiskColor(diskColor: DiskColor) {
	updateTile(diskColor.ordinal, 0)
}

/** Gray of the colour's luminance times `level`, keeping the fraction `tint` of the colour itself. */
fun toGray(color: FloatArray, level: Float, tint: Float): FloatArray {
	val gray = (0.3f * color[0] + 0.59f * color[1] + 0.11f * color[2]) * level
	return FloatArray(4) { k -> if (k == 3) color[3] else gray * (1f - tint) + color[k] * tint }
}

/** Lighter colour (f = 1: halfway to white), or null for a colour without hue. */
fun FloatArray.toLight(f: Float): FloatArray? = if (isGray()) null
	else FloatArray(4) { k -> if (k == 3) this[3] else this[k] + (1f - this[k]) * f * 0.5f }

/** Darker colour (divided by 1 + f), or null for a colour without hue. */
fun FloatArray.toDark(f: Float): FloatArray? = if (isGray()) null
	else FloatArray(4) { k -> if (k == 3) this[3] else this[k] / (1f + f) }

private fun FloatArray.isGray() = maxOf(this[0], this[1], this[2]) - minOf(this[0], this[1], this[2]) < 0.05f

/** 0 → green, 0.5 → yellow, 1 → red (values outside are clamped), as the color_grad legend. */
fun Float.toColor(): FloatArray {
	val t = coerceIn(0f, 1f)
	return if (t < 0.5f) floatArrayOf(0.1f + 1.8f * t, 0.75f + 0.2f * t, 0.1f - 0.2f * t, 1f)
	else (t - 0.5f).let { floatArrayOf(1f - 0.2f * it, 0.85f - 1.5f * it, 0.2f * it, 1f) }
}
