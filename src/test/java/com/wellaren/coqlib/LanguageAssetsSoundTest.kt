/*
 * Tests language lookup by ISO code and by default Locale, asset and JSON reads that return null
 * instead of throwing, and SoundManager volume, rate and mute against Robolectric's SoundPool
 * shadow.
 */
package com.wellaren.coqlib

import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LanguageAssetsSoundTest {
	@Test fun languagesAreFoundByIsoAndByLocaleWithEnglishAsFallback() {
		for (language in Language.values()) assertEquals(language, Language.getLanguageOfIso(language.iso))
		// An unknown code falls back to English.
		assertEquals(Language.English, Language.getLanguageOfIso("xx"))
		val saved = Locale.getDefault()
		try {
			for ((locale, language) in listOf(Locale.JAPAN to Language.Japanese, Locale.TAIWAN to Language.ChineseTrad,
					Locale.CHINA to Language.ChineseSimpl, Locale("tr", "TR") to Language.English)) {
				Locale.setDefault(locale)
				assertEquals(language, Language.systemLanguage)
			}
		} finally {
			// The default Locale is JVM-wide, so it is restored even if an assertion fails.
			Locale.setDefault(saved)
		}
	}

	@Test fun missingAssetsAndMistypedJsonGiveNull() {
		val ctx = RuntimeEnvironment.getApplication()
		assertNotNull(ctx.readAssetsString("kb_types/ansi.json"))
		// Both call forms, the plain function and the Context extension, return null for a missing
		// asset when the last argument is false.
		assertNull(readAssetsString(ctx, "kb_types/none.json", false))
		assertNull(ctx.readAssetsString("none/none.html", false))
		val jo = JSONObject("""{"n": 3, "s": "x", "a": [1, 2]}""")
		assertEquals(3, jo.getIntOrNull("n"))
		// "s" holds a string and "a" holds ints, so the typed getters return null instead of
		// converting.
		assertNull(jo.getIntOrNull("s"))
		assertNull(jo.getStringOrNull("missing"))
		assertArrayEquals(intArrayOf(1, 2), jo.getIntArrayOrNull("a"))
		assertNull(jo.getBooleanArrayOrNull("a"))
	}

	@Test fun soundsPlayAtTheirChannelVolumeAndPitchUnlessMuted() {
		SoundManager.init(RuntimeEnvironment.getApplication(), arrayOf(R.raw.woosh to 3))
		SoundManager.setVolume(0.5f, 3)
		// The played volume is the channel volume times the call's volume: 0.5 × 0.6 = 0.3.
		SoundManager.playWithResId(R.raw.woosh, 12, volume = 0.6f)
		val pool = shadowOf(SoundManager.pool)
		val played = pool.getResourcePlaybacks(R.raw.woosh).single()
		assertEquals(0.3f, played.leftVolume, 1e-6f)
		// The pitch argument 12 gives a playback rate of 2.
		assertEquals(2f, played.rate, 1e-6f)
		SoundManager.setMute(true)
		SoundManager.playWithResId(R.raw.woosh)
		SoundManager.setMute(false)
		// The muted play was not recorded, so only the first playback is counted.
		assertEquals(1, pool.getResourcePlaybacks(R.raw.woosh).size)
	}
}
