/*
 * Runs one full render cycle by hand, calling the surface callbacks with null GL handles. The
 * callback passed to the Renderer records every node it visits. The test then checks that a posted
 * GLTasks task ran, that parents come before children, and that only the surface whose trShow is
 * set got a texture ID.
 */
package com.wellaren.coqlib.graph

import com.wellaren.animaltyping.MainActivity
import com.wellaren.animaltyping.setNodeForDrawingAT
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.StringSurface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RendererTest {
	@Test
	fun aFrameVisitsParentsFirstAndDrawsOnlyShownSurfaces() {
		val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
		val visited = mutableListOf<Node>()
		// The callback records each visited node and then runs the app's own per-node step, so the
		// visiting order can be checked.
		val renderer = Renderer(activity) { node -> visited.add(node); node.setNodeForDrawingAT() }
		val branch = Node(activity.root, 0f, 0f, 2f, 2f)
		val shown = StringSurface(branch, "graph test shown", 0f, 0f, 1f, 0f, 1L)
		// Only this surface is shown; the hidden one keeps its default.
		shown.trShow.hardSet(true)
		val hidden = StringSurface(branch, "graph test hidden", 0f, 0f, 1f)
		var ran = false
		// Posted before the frame, so onDrawFrame must run pending tasks.
		GLTasks.post { ran = true }

		renderer.onSurfaceCreated(null, null)
		renderer.onSurfaceChanged(null, 800, 480)
		renderer.onDrawFrame(null)

		assertTrue(ran)
		assertTrue(visited.containsAll(listOf(branch, shown, hidden)))
		// The root comes first, and every later node's parent appears earlier in the list.
		assertEquals(activity.root, visited.first())
		visited.forEachIndexed { k, node ->
			if (k > 0) assertTrue(visited.indexOf(node.parent) in 0 until k)
		}
		// Drawing uploads the texture: only the shown surface's was.
		assertNotEquals(0, shown.tex.glID)
		assertEquals(0, hidden.tex.glID)
	}
}
