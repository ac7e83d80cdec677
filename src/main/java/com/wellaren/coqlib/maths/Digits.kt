package com.wellaren.coqlib.maths

/** Tiles of the digit sheets (12 × 2): ordinals 0-9 are the digits themselves. */
enum class Digits {
	Zero, One, Two, Three, Four, Five, Six, Seven, Eight, Nine, Space, Question,
	Plus, Minus, Dot, Percent, Second, Equal
}
