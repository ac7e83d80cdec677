/*
 * Maps a keyboard scancode to a special-key icon, whose ordinal addKeyIcon uses as the tile index.
 */
package com.wellaren.animaltyping

//Icons for special keys on keyboards.
enum class KeyIcon {
	Shift, Return, Enter, CapsLock, Option, Alt, Command, Win, Control, Delete, Backspace, Tab,
	ShiftBig, BackspaceBig, ReturnBig, Eisu, Kana, Henkan, MuHenkan, Empty;
	companion object {
		/**
		 * Unlisted scancodes give Empty, and asBig only matters for Shift, Backspace and Return;
		 * for example, 54 with asBig false gives Shift.
		 */
		fun getFromScancode(scancode: Int, asBig: Boolean): KeyIcon {
			return when (scancode) {
				42, 54 -> if (asBig) ShiftBig else Shift
				14 -> if (asBig) BackspaceBig else Backspace
				28 -> if (asBig) ReturnBig else Enter
				29 -> Control
				15 -> Tab
				92 -> Henkan
				93 -> Kana
				94 -> MuHenkan
				56, 100 -> Alt	//56 = Left Alt, 100 = AltGr
				58 -> CapsLock
				else -> Empty
			}
		}
	}
}
