package com.wellaren.animaltyping

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * Starts the app on a landscape tablet and runs the steps of the file named by -Dsteps,
 * printing after each the active screen and what it shows. It prints and never asserts; the
 * default test run leaves it out (see the README).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class AppRunner {
	@Test
	fun run() {
		val driver = AppDriver()
		val lines = File(System.getProperty("steps") ?: error("Give the steps file with -Dsteps=")).readLines()
		println("== start\n${driver.screenName}: ${driver.describe(withCentres = true)}")
		for (line in lines.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
			try {
				driver.step(line)
			} catch (e: IllegalStateException) {
				println("!! ${e.message}")
			}
			println("== $line\n${driver.screenName}: ${driver.describe(withCentres = true)}")
		}
	}
}
