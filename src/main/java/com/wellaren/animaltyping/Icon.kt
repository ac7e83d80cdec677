package com.wellaren.animaltyping

//@formatter:off
/**
 * Icons used by the game. The order is fixed because each ordinal is a tile index. Placeholders
 * like Unused1 keep later icons on their tiles.
 */
enum class Icon { Menu, Previous, Next, Play, Pause, Redo, Fullscreen, Windowed, Checkmark, Maru, Nope,
	User, UserAdd, UserGray, SoundOn, SoundOff, Options, EmailContact, SelectLanguage, BuyCart, Help, Undefined,
	Garbage, Edit, LessonsSet, AddLessonsSet, AddLesson, Plot, Stats, Export, Import, CloudSync,
	KanaRoma, HanziPinyin, FontsRoman, FontsJapan, FontsChinese, FontsKorean,
	LogOut, Unused1, Keyboard, KeyboardOff, ShowKeyboard, ShowProgress, KeyboardUpperCase,
	KeyboardLowerCase, HandsOverKeyboard, BubbleOn, BubbleOff, BubbleDictation, BubbleSound,
	GhostMean, GhostBest, GhostOff, GhostGoal, GhostPlatinum, GhostUser,
	RightHand, LeftHand, BothHands, Twofingers, Key_colors, Dotted_vowel, Dictionary
}
//@formatter:on
