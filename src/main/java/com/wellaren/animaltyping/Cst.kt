package com.wellaren.animaltyping

import android.content.Context
import com.wellaren.coqlib.Language

object Cst {
	const val updateWpmTime		= 2000L	   // [ms] Time between two updates of the WPM.

	// Volume ids, as saved in Prefs.
	const val volumeIdAnimal = 0
	const val volumeIdError = 1
	const val volumeIdTyping = 2
	const val volumeIdMisc = 3
	const val volumeIdSpeech = 4
	const val animalY = 0.22f

	const val starsCountToUnlockInfiniteDrill = 60
	const val bonusShowTime	   = 2000L	// [ms] amount of time for a bonus to appear.
	/**
	 * 10 × 60 = 600 s.
	 */
	const val breakTimeSec = 10*60f   // [s] Break time.
	const val buttonEmph	   = 0.25f	// [0 to 1] Enlargement on last pressed button.
	const val cylDefShift 	   = 0.25f		    // Cylinder default horizontal shift
	const val cylRadius 		   = 20f			// [m] Radius of the Cylinder
	val dictationLanguages = arrayOf(Language.English, Language.French, Language.Japanese)
	val bigramDictLanguages = arrayOf(Language.English, Language.French)
	const val floorDY 		   = 0.8f 		    // [m] vertical shift of the floor
	const val floorDZ 		   = 2f 			// [m] distance of the floor compared to cylinder's center
	const val frameDeltaRatio   = 0.21f
	const val ghostDeltaZ       = -1f
	const val ghostRetardAngle = -0.11f		    // [radians]

	const val lessonIdleTime	   = 2500L	// [ms]
	/**
	 * 300 s = 5 min. It is compared with a Float sleeping time in AppRoot.didResume.
	 */
	const val logOutTimeSec = 300.0 // [s] Sleeping time after which the user selection screen may be shown.
	const val messageShowTime   = 3000L	// [ms] amount of time for a message to appear.
	const val minimumSessionTimeMin = 10 		// Min Session time selectable.
	const val popoverShowTime   = 300L		// [ms] amount of time for the popover to appear.
	const val refMaxDeltaAngle = 0.225f			// [radians] Max angle by which the ref star can move from center

	/**
	 * 0.6 × 7.5 = 4.5.
	 */
	const val staticFieldHeight = 0.6f * 7.5f
	const val staticFieldWidth  = 19f // cylinder total width of static fields
	const val starsResultDelay = 600L   // [ms]

	const val popoverRatio = 0.5f


	/**
	 * Inclusive on both ends: 5 and 200 are both valid.
	 */
	val speedRange: ClosedRange<Int> = 5..200

	const val animalHeight		= 0.6f

	const val animalMaxDeltaAngle = 0.075f		// [radians] Max angle by which the Animal can move from center
	/**
	 * = 0.01.
	 */
	const val animalSpeedFactor = 10f/1000

	const val animalTypingEmail = "support@app.example"

	/**
	 * Context.MODE_PRIVATE: only this app can read these preferences.
	 */
	val sharedPrefsMode = Context.MODE_PRIVATE
	const val transTime		= 400.toShort()		// Generic transition time.

	const val ghostMaxDeltaAngle = 0.025f		// [radians] Max angle by which the ghost can move
	/**
	 * 1000 × 3600 = 3,600,000 ms, held as an Int rather than a Long like the other millisecond
	 * constants.
	 */
	const val one_hour	= 1000*3600

	const val refAdvanceAngle = 0.1250f			// [radians] Advance of the Ref star.
	const val ghostAdvanceAngle = 0.1100f			// [radians] Advance of the Ghost.

	// images ids
	val pianoId	= com.wellaren.animaltyping.lite.R.raw.note_piano
	val buttonFrameId	= com.wellaren.coqlib.R.drawable.frame_mocha
	val errorFrameId	= com.wellaren.coqlib.R.drawable.frame_red
	val textFrameId	= com.wellaren.coqlib.R.drawable.frame_white_back
	val textGrayFrameId	= com.wellaren.coqlib.R.drawable.frame_gray_back
	val backDiskId		= com.wellaren.coqlib.R.drawable.disks
	val languageFlagsId	= com.wellaren.coqlib.R.drawable.language_flags

	// Languages
	val selectableLanguages	= arrayOf(Language.English, Language.Spanish, Language.French, Language.Vietnamese,
		Language.Japanese, Language.Korean, Language.German, Language.Greek, Language.Italian,
		Language.Portuguese, Language.Swedish, Language.Russian, Language.Arabic)
}
