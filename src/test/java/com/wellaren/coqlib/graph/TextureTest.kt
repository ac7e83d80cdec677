package com.wellaren.coqlib.graph

import com.wellaren.animaltyping.MainActivity
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextureTest {
	@Before
	fun startApp() {
		// The activity registers its tilings and the context, as at app start.
		Robolectric.buildActivity(MainActivity::class.java).setup()
	}

	@Test
	fun stringTexturesTakeTheirRatioFromTheMeasuredText() {
		val short = Texture.getConstantString("ab")
		val long = Texture.getConstantString("abcdefgh")
		assertEquals("abcdefgh", long.name)
		assertTrue(long.ratio > short.ratio)
		val mutable = Texture.getNewMutableString()
		assertEquals("", mutable.name)
		val emptyRatio = mutable.ratio
		mutable.updateAsMutableString("abcdefgh")
		assertEquals("abcdefgh", mutable.name)
		assertEquals(long.ratio, mutable.ratio, 1e-6f)
		assertTrue(mutable.ratio > emptyRatio)
	}

	@Test
	fun tileIndicesResolveFromTheRegisteredTilings() {
		// App sheet registered by MainActivity: 1 × 22, one linear index.
		val animals = Texture.getPng(com.wellaren.animaltyping.R.drawable.animals_small)
		assertEquals(1, animals.m)
		assertEquals(22, animals.n)
		assertEquals(Pair(0, 5), animals.tileColumnAndRow(5, 0))
		// Not autoTile: a running index past the first row still wraps (the store button by language).
		assertEquals(Pair(1, 3), Texture.getPng(com.wellaren.animaltyping.R.drawable.google_play).tileColumnAndRow(Language.Japanese.ordinal, 0))
		// coqlib's own sheets: one disk per DiskColor, flags by Language ordinal.
		assertEquals(DiskColor.values().size, Texture.getPng(R.drawable.disks).m)
		val flags = Texture.getPng(R.drawable.language_flags)
		assertEquals(Pair(3, 2), flags.tileColumnAndRow(Language.Korean.ordinal, 0))
		// An unregistered drawable is one tile.
		assertEquals(1, Texture.getPng(R.drawable.white).m)
	}
}
