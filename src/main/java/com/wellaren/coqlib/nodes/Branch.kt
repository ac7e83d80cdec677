package com.wellaren.coqlib.nodes

import com.wellaren.coqlib.R
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.graph.scheduleGL
import java.util.Timer

/**
 * Opens the branch, parents first: a node carrying 2 (hidden) is skipped with its branch; otherwise
 * its open() runs, and unless open() hid it, it gets 1 (shown), is placed by its edge flags, and the
 * walk goes on in its children as they are after open().
 */
fun Node.openAndShowBranch() {
	if (containsAFlag(2L)) return
	open()
	if (containsAFlag(2L)) {
		forEachRemoveFlags(1L)
		return
	}
	addFlags(1L)
	placeWithEdgeFlags(true)
	if (containsAFlag(1L shl 19)) x.fadeIn(if (x.realPos < 0f) -slideInDistance else slideInDistance)
	var child = firstChild
	while (child != null) {
		val next = child.littleBro
		child.openAndShowBranch()
		child = next
	}
}
@JvmName("openAndShowBranchOf")
fun openAndShowBranch(node: Node) = node.openAndShowBranch()

/** Closes the branch: every node loses 1 (unless it carries 4, persistent) and its close() runs. The branch stays attached. */
fun Node.closeBranch() = forEachNodeInBranch {
	if (!it.containsAFlag(4L)) it.removeFlags(1L)
	it.close()
}
@JvmName("closeBranchOf")
fun closeBranch(node: Node) = node.closeBranch()

/** Closes the branch, then disconnects it once faded out (pop messages, sparkles, popovers). */
internal fun Node.closeAndDisconnect() {
	closeBranch()
	Timer(true).scheduleGL(fadeOutTime) { disconnect() }
}

/** Hides the node (2) and closes its branch if it was shown. */
fun Node.hideAndTryToClose() {
	addFlags(2L)
	if (containsAFlag(1L)) closeBranch()
}
@JvmName("hideAndTryToCloseOf")
fun hideAndTryToClose(node: Node) = node.hideAndTryToClose()

/** Unhides the node and opens its branch if its parent is shown. */
fun Node.unhideAndTryToOpen() {
	removeFlags(2L)
	if (parent?.containsAFlag(1L) == true) openAndShowBranch()
}
@JvmName("unhideAndTryToOpenOf")
fun unhideAndTryToOpen(node: Node) = node.unhideAndTryToOpen()

/** Makes the node selectable (16) and marks its ancestors as leading to a selectable node (8). */
fun Node.makeSelectable() {
	addFlags(16L)
	var p = parent
	while (p != null) {
		p.addFlags(8L)
		p = p.parent
	}
}
@JvmName("makeSelectableOf")
fun makeSelectable(node: Node) = node.makeSelectable()

/** Runs block on the node and on every node of its branch, parents first. */
inline fun Node.forEachNodeInBranch(block: (Node) -> Unit) {
	block(this)
	var n: Node = firstChild ?: return
	while (true) {
		block(n)
		n = n.firstChild ?: run {
			var m: Node = n
			while (m.littleBro == null) {
				m = m.parent ?: return
				if (m === this) return
			}
			m.littleBro!!
		}
	}
}

fun Node.forEachAddFlags(flags: Long) = forEachNodeInBranch { it.addFlags(flags) }
fun Node.forEachRemoveFlags(flags: Long) = forEachNodeInBranch { it.removeFlags(flags) }

/**
 * Lines the visible children up, centred on the node: in a row (bit 0 of alignOpt clear) or in a
 * column from the top (bit 0 set). spacingRef, if given, is the step between centres; otherwise
 * the children touch. The node takes the size of its content.
 */
fun Node.alignTheChildren(alignOpt: Int, spacingRef: Float? = null) {
	val vertical = alignOpt and 1 != 0
	val children = mutableListOf<Node>()
	var child = firstChild
	while (child != null) {
		if (!child.containsAFlag(2L)) children.add(child)
		child = child.littleBro
	}
	if (children.isEmpty()) return
	val lengths = children.map { 2f * if (vertical) it.deltaY else it.deltaX }
	var end = 0f
	val centres = lengths.mapIndexed { i, length ->
		if (spacingRef != null) i * spacingRef else (end + length / 2f).also { end += length }
	}
	val first = centres.first() - lengths.first() / 2f
	val last = centres.last() + lengths.last() / 2f
	children.forEachIndexed { i, c ->
		val pos = centres[i] - (first + last) / 2f
		if (vertical) { c.y.set(-pos, true, true); c.x.set(0f, true, true) }
		else { c.x.set(pos, true, true); c.y.set(0f, true, true) }
	}
	val across = children.maxOf { 2f * if (vertical) it.deltaX else it.deltaY }
	width.set(if (vertical) across else last - first)
	height.set(if (vertical) last - first else across)
}

/** Frames the node (its whole size) with the default text frame, unless it already has a frame. */
fun Node.tryToAddFrame() {
	if (firstChild is Frame) return
	val delta = frameDeltaRatio * height.realPos
	Frame(this, Framing.outside, delta, R.drawable.frame_white_back).apply {
		moveAsElderOrCadet(true)
		update(this@tryToAddFrame.width.realPos - 2f * delta, this@tryToAddFrame.height.realPos - 2f * delta, true)
	}
}

/** Adds a frame (frameTex) filling the node and a string (strTex) inside it. */
fun Node.addFrameAndString(frameTex: Texture, strTex: Texture): Triple<Frame, StringSurface, Unit> {
	val delta = frameDeltaRatio * height.realPos
	val innerWidth = width.realPos - 2f * delta
	val innerHeight = height.realPos - 2f * delta
	val frame = Frame(this, Framing.outside, delta, frameTex)
	val string = StringSurface(null, strTex, 0f, 0f, innerHeight, ceiledWidth = innerWidth)
	string.simpleMoveToBro(frame, false)
	frame.update(innerWidth, innerHeight, true)
	return Triple(frame, string, Unit)
}
fun Node.addFrameAndString(texId: Int, s: Int) = addFrameAndString(Texture.getPng(texId), Texture.getLocalizedString(s))
fun Node.addFrameAndString(texId: Int, s: String) = addFrameAndString(Texture.getPng(texId), Texture.getConstantString(s))
@JvmName("addFrameAndStringOf")
fun addFrameAndString(node: Node, texId: Int, s: Int) = node.addFrameAndString(texId, s)

/** Border of a frame, in heights of its content (Frame, FramedString, addFrameAndString). */
internal const val frameDeltaRatio = 0.21f
private const val slideInDistance = 3f
private const val fadeOutTime = 0.5f    // s left to fade out before removal
