/*
 * Builds small node trees without an activity and checks sibling links, the open and close walks,
 * selection marks, alignment, edge placement and the Squirrel cursor. Flags are read by their
 * effect: 1 is set on shown nodes and 2 keeps a branch from being shown. 4 keeps 1 set through a
 * close, 16 marks a selectable node and 8 marks its ancestors. Counting records each open and
 * close call, so the visits of a walk can be counted.
 */
package com.wellaren.coqlib.nodes

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class NodeTreeTest {
	private class Counting(ref: Node?, flags: Long = 0L) : Node(ref, 0f, 0f, 1f, 1f, flags = flags) {
		var opened = 0
		var closed = 0
		override fun open() { opened++ }
		override fun close() { closed++ }
	}

	private fun node(ref: Node?, w: Float = 1f, h: Float = 1f, flags: Long = 0L) = Node(ref, 0f, 0f, w, h, flags = flags)

	@Test
	fun links_followConstructorAndMoves() {
		val p = node(null)
		val a = node(p)
		val b = node(p)
		// The last two constructor arguments place the new node beside b, before it here and after
		// it below. The children of p are then a, first, b, last.
		val first = Node(b, 0f, 0f, 1f, 1f, 0f, 0L, false, true)   // elder brother of b
		val last = Node(b, 0f, 0f, 1f, 1f, 0f, 0L, false, false)   // little brother of b
		assertSame(a, p.firstChild)
		assertSame(first, a.littleBro)
		assertSame(b, first.littleBro)
		assertSame(last, p.lastChild)
		// disconnectBro(true) detaches b's elder brother, leaving a, b, last.
		b.disconnectBro(true)
		assertNull(first.parent)
		assertSame(a, b.bigBro)
		// a moves to the end: b, last, a.
		a.moveAsElderOrCadet(false)
		assertSame(a, p.lastChild)
		assertSame(b, p.firstChild)
		b.disconnect()
		assertSame(last, p.firstChild)
		assertNull(b.parent)
	}

	@Test
	fun openWalk_showsBranch_skipsHidden_andFollowsChildrenMadeByOpen() {
		val root = node(null)
		val shown = Counting(root)
		val hidden = Counting(root, 2L)
		// Never opened, because its parent is hidden and the walk does not go below it.
		val underHidden = Counting(hidden)
		val selfHiding = object : Node(root, 0f, 0f, 1f, 1f) {
			// Adding flag 2 inside open stops the walk from showing this node.
			override fun open() { addFlags(2L) }
		}
		val builder = object : Node(root, 0f, 0f, 1f, 1f) {
			var built: Counting? = null
			// A child made during open is still opened and shown by the same walk.
			override fun open() { built = Counting(this) }
		}
		openAndShowBranch(root)
		assertTrue(root.containsAFlag(1L) && shown.containsAFlag(1L))
		assertEquals(1, shown.opened)
		assertEquals(0, hidden.opened + underHidden.opened)
		assertFalse(hidden.containsAFlag(1L) || underHidden.containsAFlag(1L))
		assertFalse(selfHiding.containsAFlag(1L))
		assertEquals(1, builder.built!!.opened)
		assertTrue(builder.built!!.containsAFlag(1L))
	}

	@Test
	fun closeWalk_clearsShownExceptPersistent_andKeepsBranch() {
		val root = node(null)
		val a = Counting(root)
		val persistent = Counting(a, 4L)
		root.openAndShowBranch()
		root.closeBranch()
		assertFalse(root.containsAFlag(1L) || a.containsAFlag(1L))
		// Flag 4 keeps the node shown, yet its close is still called.
		assertTrue(persistent.containsAFlag(1L))
		assertEquals(1, a.closed)
		assertEquals(1, persistent.closed)
		assertSame(root, a.parent)
	}

	@Test
	fun hideAndUnhide_closeAndReopenOnlyUnderShownParent() {
		val root = node(null)
		val child = Counting(root)
		root.openAndShowBranch()
		hideAndTryToClose(child)
		assertFalse(child.containsAFlag(1L))
		assertEquals(1, child.closed)
		unhideAndTryToOpen(child)
		assertTrue(child.containsAFlag(1L))
		// There are two opens: one from the first walk and one from unhiding.
		assertEquals(2, child.opened)
		val detached = Counting(null, 2L)
		// With no parent to be shown under, unhiding does not open the node.
		detached.unhideAndTryToOpen()
		assertEquals(0, detached.opened)
	}

	@Test
	fun makeSelectable_marksAncestors() {
		val root = node(null)
		val mid = node(root)
		val leaf = node(mid)
		makeSelectable(leaf)
		assertTrue(leaf.containsAFlag(16L))
		assertTrue(mid.containsAFlag(8L) && root.containsAFlag(8L))
		assertFalse(mid.containsAFlag(16L))
	}

	@Test
	fun alignTheChildren_stacksWithStep_andFitsReceiver() {
		val bloc = node(null)
		val a = node(bloc, 2f, 0.5f)
		val b = node(bloc, 3f, 0.5f)
		node(bloc, 9f, 9f, flags = 2L)   // hidden: not aligned
		// The children are stacked with centres 1.3 apart, at ±0.65. The bloc becomes 1.3 + 0.25 +
		// 0.25 = 1.8 high and as wide as its widest child, 3.
		bloc.alignTheChildren(1, spacingRef = 1.3f)
		assertEquals(0.65f, a.y.realPos, 1e-5f)
		assertEquals(-0.65f, b.y.realPos, 1e-5f)
		assertEquals(1.8f, bloc.height.realPos, 1e-5f)
		assertEquals(3f, bloc.width.realPos, 1e-5f)
		// Side by side with no gap, the row is 5 wide. a's centre is −2.5 + 1 and b's is −2.5 + 2
		// + 1.5.
		bloc.alignTheChildren(0)
		assertEquals(-1.5f, a.x.realPos, 1e-5f)
		assertEquals(1f, b.x.realPos, 1e-5f)
	}

	@Test
	fun edgeFlags_placeFromParentEdges() {
		val parent = node(null, 4f, 2f)
		val corner = Node(parent, -0.1f, 0f, 1f, 0.5f, flags = (1L shl 15) or (1L shl 17) or (1L shl 20) or (1L shl 22))
		parent.openAndShowBranch()
		// x is the parent's half-width 2, plus the given −0.1, less the corner's half-width 0.5,
		// giving 1.4. y is the parent's half-height 1 less the corner's half-height 0.25.
		assertEquals(2f - 0.1f - 0.5f, corner.x.realPos, 1e-5f)
		assertEquals(1f - 0.25f, corner.y.realPos, 1e-5f)
	}

	@Test
	fun squirrel_skipsFlagged_forcesCopies_andDisconnects() {
		val root = node(null)
		val hidden = node(root, flags = 2L)
		val visible = node(root)
		val sq = Squirrel(root)
		// goDownWithout skips the hidden first child and lands on visible.
		assertTrue(sq.goDownWithout(2L))
		assertSame(visible, sq.pos)
		// There is no brother after visible, so false comes back.
		assertFalse(sq.goRightWithout(2L))
		val template = node(null, 2f, 3f, flags = 4L)
		// goRightForced makes a brother after visible that copies the template's height and flags.
		sq.goRightForced(template)
		assertSame(visible, sq.pos.bigBro)
		assertEquals(3f, sq.pos.height.realPos, 0f)
		assertTrue(sq.pos.containsAFlag(4L))
		val cursor = Squirrel(hidden)
		// From hidden, the cursor moves to its next brother, visible, and hidden is detached.
		assertTrue(cursor.disconnectAndGoToBroOrUp())
		assertSame(visible, cursor.pos)
		assertNull(hidden.parent)
	}
}
