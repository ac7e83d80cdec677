/*
 * Names the small icon kinds, one constant for each icon.
 */
package com.wellaren.animaltyping

enum class SmallIcon {
	StarShadow, OneStar, TwoStars, ThreeStars, Platinum, NoKeyboard, Checkmark,
	Maru,	// Circle
	HighScore, WhiteBackground, DiskShadow
}
