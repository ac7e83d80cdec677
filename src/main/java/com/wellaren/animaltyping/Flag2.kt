package com.wellaren.animaltyping

/**
 * Additional TiledSurface flags. Each flag is a single distinct bit, so flags combine with or. A
 * new flag must not reuse any bit listed here.
 */
object Flag2 {
	
	const val bigFuri = 1L shl 30
    const val smallFuri = 1L shl 31
    const val fullFuri = 1L shl 33
    const val shiftedFuri = 1L shl 32
    const val backFuri = 1L shl 34

    const val coloredString = 1L shl 35
    const val tempKanaString = 1L shl 29
    const val tempRomaString = 1L shl 28
    const val tempAccentString = 1L shl 27
    const val erroneousString = 1L shl 26
    const val spacedString = 1L shl 36
	const val alternateFormString = 1L shl 37
	const val visibleSpaceString = 1L shl 41
	//Any of the temporary or erroneous states.
	const val notFinalString = tempKanaString or tempRomaString or tempAccentString or erroneousString
	const val popingString = 1L shl 38
	const val transparentString = 1L shl 39
	const val initAsDarkThemeString = 1L shl 40

	const val canFlip = 1L shl 45
	const val reverseRot = 1L shl 48
	const val rotating = 1L shl 47
	const val floor = 1L shl 44

	const val inCylinder = 1L shl 43
	const val extraAsEmph = 1L shl 46
}
