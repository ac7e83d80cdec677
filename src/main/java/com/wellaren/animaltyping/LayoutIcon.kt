package com.wellaren.animaltyping

/**
 * Keyboard layout icons. The entry order is the tile order in R.drawable.layouts.
 */
enum class LayoutIcon { Qwerty, Azerty, Qwertz, Dvorak, Colemak, Workman, Bépo, Coqwy, Arabic, Svorak,
	Russian, QwertyISO, AzertyPC, ArabicNA, Korean, DvorakLeft, DvorakRight, Qwertz_fr, Qwertz_de,
F_klavye, Kana, Bulgarian, Љњертѕ, Фцужэн, Engram, Neo }
