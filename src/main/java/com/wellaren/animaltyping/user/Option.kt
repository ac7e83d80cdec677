/*
 * Defines user options as single bits of a Long, so one value holds all settings: flags combine
 * with or and are tested with and. Named combinations serve as presets and masks.
 */
package com.wellaren.animaltyping.user

/** Bit flags for the user options. */
object Option {

    const val helpKeyboardNotWanted = 1L shl 5
    const val alwaysShowHelpKeyboard = 1L shl 4
    /**
     * This is bit 32, the only flag above the lower 32 bits, so toSaveAsPrefs excludes it;
     * shouldHideKeyboard and toSaveAsPrefs gives 0.
     */
    const val shouldHideKeyboard = 1L shl 32
    const val wasUsingHardwareKeyboard = 1L shl 20
    const val keyboardUpperCase = 1L shl 23

    const val fullScreen = 1L shl 0
    const val dottedVowels = 1L shl 1
    const val easyKidMode = 1L shl 2
    const val noAutosave = 1L shl 3
    const val staticTypingField = 1L shl 7
    const val lessDistractions = 1L shl 8
    const val kanaOnly = 1L shl 9
    const val romaAsFuri = 1L shl 10
    const val hideFuri = 1L shl 11
    const val kunreiAsDefault = 1L shl 12
    const val hideInGameNav = 1L shl 13
    const val hideAnimal = 1L shl 14
    const val hideTypedLetters = 1L shl 15
    const val pinyinDown = 1L shl 16
    const val coloredLetters = 1L shl 24
    const val hideTextCursor = 1L shl 25

    const val didAskForReview = 1L shl 19
    const val dontAutoLogOut = 1L shl 26
    const val dontShowHands = 1L shl 17
    /** No sound. */
    const val mute = 1L shl 18

    // These are default suggested options for all new users:
    const val defaultNewUserOptions = hideInGameNav
    /**
     * A preset that adds eight flags to the new-user default.
     */
    const val coeurACorpsOptions = defaultNewUserOptions or dottedVowels or lessDistractions or
            hideAnimal or hideTypedLetters or dontShowHands or didAskForReview or
            keyboardUpperCase or coloredLetters

    /**
     * A subset of toCheckOptions, which adds mute, hideAnimal, easyKidMode and fullScreen to these
     * three keyboard flags.
     */
    const val checkKeyboardOptions = shouldHideKeyboard or wasUsingHardwareKeyboard or helpKeyboardNotWanted
    const val toCheckOptions = shouldHideKeyboard or wasUsingHardwareKeyboard or mute or
            hideAnimal or helpKeyboardNotWanted or easyKidMode or fullScreen
    /** The lower 32 bits. */
    const val toSaveAsPrefs = 0xFFFF_FFFFL

    /**
     * The unlock flags sit at bits 6 and 27, inside the range kept by toSaveAsPrefs.
     */
    const val unlockedPlatinumGhost = 1L shl 6
    const val unlockedInfiniteDrill = 1L shl 27
}
