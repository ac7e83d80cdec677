package com.wellaren.animaltyping

//Second icon bank.
//@formatter:off
enum class Icon2 { HighScore, OneStar, TwoStars, ThreeStars, StarShadow, DiskShadow, NoKeyboard, Platinum,
	/**
	 * Each ordinal indexes a tile in R.drawable.icons2. The Unused entries hold their slots.
	 */
	Kana, KanaRomaji, KanjiOnly, KanjiRomaji, KanjiKana, Romaji, NavButtons, Unused2,
	SwipeTwoFingers, SwipeOneFinger, KeyboardAndProgress, KeyboardOnly, Construction,
	FadingOutLetter, ColoredLetters, Unused3, BigStar1, BigStar2, BigArrow, XAverage, Unused4, Unused5, Unused6, Unused7
}
//@formatter:on
