package com.wellaren.animaltyping

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RClassesTest {
	/** The code keeps the numeric ids of the checked-in R classes; aapt must give each one that resource. */
	@Test
	fun everyFieldOfTheCheckedInRClassesIsItsCompiledResource() {
		val res = RuntimeEnvironment.getApplication().resources
		for (r in listOf(R::class.java, com.wellaren.coqlib.R::class.java, androidx.cardview.R::class.java)) {
			for (type in r.declaredClasses.filter { it.simpleName != "styleable" }) {
				for (field in type.declaredFields) {
					val id = field.getInt(null)
					assertEquals("${type.name}.${field.name}", "${type.simpleName}/${field.name}",
						res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_'))
				}
			}
		}
	}
}
