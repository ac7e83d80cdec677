package com.wellaren.coqlib

/**
 * Key-position codes (mkc): 0-11 number row, 12-23 top row, 24-34 home row, 35-44 bottom row,
 * 45-50 extra character keys, 51 space, 52 delete, 53 return, 54 tab, 60 caps lock, 61-64 left
 * ctrl/shift/alt/meta, 65-68 right ctrl/shift/alt/meta, 71-73 Japanese thumb keys.
 */
object MKC {
	val homerow = (24..34).toIntArray()
	/** The key that claims a character typed on two keys comes first. */
	val ordoredMKCs = ((24..34) + (12..23) + (35..44) + (0..11) + listOf(45, 47, 46, 48, 49, 50) + (51..54)).toIntArray()
}

/** Linux key codes (Android's KeyEvent.scanCode) of the key positions. */
object Scancode {
	val ofMKC: Map<Int, Int> = (0..11).associateWith { it + 2 } + (12..23).associateWith { it + 4 } +
		(24..34).associateWith { it + 6 } + (35..44).associateWith { it + 9 } + mapOf(
		45 to 41, 46 to 86, 47 to 43, 48 to 124, 49 to 89, 51 to 57, 52 to 14, 53 to 28, 54 to 15,
		60 to 58, 61 to 29, 62 to 42, 63 to 56, 64 to 125, 65 to 97, 66 to 54, 67 to 100, 68 to 126,
		71 to 92, 72 to 94, 73 to 93)
}
