package com.wellaren.animaltyping.lesson

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RomajisTest {
	@Test
	fun kanaIsTypedWithAnyOfItsSpellingsAndShownAsTheFirst() {
		val shi = Romajis("し")!!
		assertEquals('s', shi.getToType(true))
		assertEquals('s' to true, shi.tryToAddChar('s', true, false))
		// "si" completes it too; the shown "s" is kept and the rest of "shi" is added.
		assertEquals('I' to false, shi.tryToAddChar('i', true, true))
		assertEquals(1, shi.usedCombineIndex)
		assertEquals("s", shi.typedRomajisAsRoma0)
		assertNull(Romajis("し")!!.tryToAddChar('x', true, false))

		Romajis.checkHiraganaToRomajis(true)
		assertEquals("si", Romajis("し")!!.roma0.roma)
		Romajis.checkHiraganaToRomajis(false)
		assertEquals("shi", Romajis("し")!!.roma0.roma)
	}

	@Test
	fun smallKanasJoinAndSmallTsuDoublesTheNextConsonant() {
		assertTrue(Romajis("きゃ")!!.roma0.isDouble)
		assertEquals("kk", JapChar('っ', 'か', null, null, false).romajis.roma0.roma)
		// kya (3) + the doubled k (1, its last key starts the next kana) + ka (2).
		assertEquals(6, "きゃっか".toCharArray().toRomajiCounts().second)
	}
}
