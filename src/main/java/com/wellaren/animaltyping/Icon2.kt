package com.wellaren.animaltyping

//@formatter:off
/**
 * Second icon bank. Each ordinal indexes a tile in R.drawable.icons2. The Unused entries hold their
 * slots.
 */
enum class Icon2 { HighScore, OneStar, TwoStars, ThreeStars, StarShadow, DiskShadow, NoKeyboard, Platinum,
	Kana, KanaRomaji, KanjiOnly, KanjiRomaji, KanjiKana, Romaji, NavButtons, Unused2,
	SwipeTwoFingers, SwipeOneFinger, KeyboardAndProgress, KeyboardOnly, Construction,
	FadingOutLetter, ColoredLetters, Unused3, BigStar1, BigStar2, BigArrow, XAverage, Unused4, Unused5, Unused6, Unused7
}
//@formatter:on
