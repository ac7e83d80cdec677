package com.wellaren.coqlib.nodes

import com.wellaren.coqlib.graph.PerInstanceUniforms
import com.wellaren.coqlib.maths.SmoothDimension
import com.wellaren.coqlib.maths.Vector2
import kotlin.math.abs

/**
 * A node of the drawn tree. `ref` is the parent (asParent = true) or the brother (asParent = false)
 * the node is inserted at; asElder puts it first (before `ref`), otherwise last (after `ref`).
 * x, y, z, sizes and scales are smooth values animated with `lambda`; children are placed in the
 * node's own units (translated by x, y and scaled by scaleX, scaleY), a leaf is drawn width × height.
 * Flags (bits 0..25; 26 and above belong to the app): 1 shown, 2 hidden, 4 stays shown when its branch
 * is closed, 8 branch with selectable nodes, 16 selectable, 32 pops with its show transition, 64 root,
 * 128 width not taken from the texture, 4096 screen placing its children itself,
 * 2^15 / 2^16 / 2^17: x from the parent's right / left edge, y from its top edge,
 * 2^19 slides in when opened, 2^20 / 2^21 / 2^22: x is the right / left edge, y the top edge.
 */
open class Node(
	ref: Node?,
	x: Float, y: Float, width: Float, height: Float,
	lambda: Float = 0f,
	flags: Long = 0L,
	asParent: Boolean = true,
	asElder: Boolean = false,
	z: Float = 0f
) {
	var flags: Long = flags
		private set
	var parent: Node? = null
		internal set
	var firstChild: Node? = null
		internal set
	var lastChild: Node? = null
		internal set
	var bigBro: Node? = null
		internal set
	var littleBro: Node? = null
		internal set

	protected val lambda = lambda
	val x = SmoothDimension(x, lambda)
	val y = SmoothDimension(y, lambda)
	val z = SmoothDimension(z, lambda)
	val width = SmoothDimension(width, lambda)
	val height = SmoothDimension(height, lambda)
	val scaleX = SmoothDimension(1f, lambda)
	val scaleY = SmoothDimension(1f, lambda)
	val piu = PerInstanceUniforms()

	/** Half the size in the parent's units, scale included. */
	open val deltaX: Float get() = width.realPos * abs(scaleX.realPos) / 2f
	open val deltaY: Float get() = height.realPos * abs(scaleY.realPos) / 2f

	init {
		if (ref != null) {
			if (asParent) connectToParent(ref, asElder)
			else connectToBro(ref, asElder)
		}
	}

	/** A copy of `other` (position, sizes, scales, flags, uniforms) inserted at `ref` (used by Squirrel's forced moves). */
	protected constructor(other: Node, ref: Node?, asParent: Boolean, asElder: Boolean) : this(
		ref, other.x.realPos, other.y.realPos, other.width.realPos, other.height.realPos,
		other.lambda, other.flags, asParent, asElder, other.z.realPos
	) {
		scaleX.set(other.scaleX.realPos)
		scaleY.set(other.scaleY.realPos)
		piu.setColor(other.piu.color)
		piu.emph = other.piu.emph
		piu.i = other.piu.i
		piu.j = other.piu.j
	}

	/** Copy of this node (a subclass that can be copied overrides it with its own type). */
	internal open fun copy(ref: Node?, asParent: Boolean, asElder: Boolean): Node = Node(this, ref, asParent, asElder)

	// ---- Flags ----
	fun addFlags(flags: Long) { this.flags = this.flags or flags }
	fun removeFlags(flags: Long) { this.flags = this.flags and flags.inv() }
	fun addRemoveFlags(toAdd: Long, toRemove: Long) { flags = (flags or toAdd) and toRemove.inv() }
	fun setFlag(flag: Long, isOn: Boolean) = if (isOn) addFlags(flag) else removeFlags(flag)
	fun toggleFlag(flag: Long) { flags = flags xor flag }
	/** True if any bit of `flags` is set. */
	fun containsAFlag(flags: Long): Boolean = this.flags and flags != 0L

	// ---- Hooks called by the walks (openAndShowBranch, closeBranch, AppRootBase.setFrame) ----
	open fun open() {}
	open fun close() {}
	open fun reshape() {}

	/**
	 * Places the node by its edge flags (2^15..2^22): x, y defPos are then offsets from the parent's
	 * edges and/or the node's own edges. Called by the open and reshape walks.
	 */
	internal fun placeWithEdgeFlags(fix: Boolean) {
		if (!containsAFlag(edgeFlags)) return
		var x0 = x.defPos
		var y0 = y.defPos
		parent?.let { p ->
			if (containsAFlag(1L shl 15)) x0 += p.width.realPos / 2f
			if (containsAFlag(1L shl 16)) x0 -= p.width.realPos / 2f
			if (containsAFlag(1L shl 17)) y0 += p.height.realPos / 2f
		}
		if (containsAFlag(1L shl 20)) x0 -= deltaX
		if (containsAFlag(1L shl 21)) x0 += deltaX
		if (containsAFlag(1L shl 22)) y0 -= deltaY
		x.set(x0, fix)
		y.set(y0, fix)
	}

	// ---- Links ----
	private fun connectToParent(newParent: Node, asElder: Boolean) {
		parent = newParent
		if (asElder) {
			littleBro = newParent.firstChild
			littleBro?.bigBro = this
			newParent.firstChild = this
			if (newParent.lastChild == null) newParent.lastChild = this
		} else {
			bigBro = newParent.lastChild
			bigBro?.littleBro = this
			newParent.lastChild = this
			if (newParent.firstChild == null) newParent.firstChild = this
		}
	}

	/** Inserts this node before `bro` (asBigBro) or after it, under the same parent. */
	private fun connectToBro(bro: Node, asBigBro: Boolean) {
		val p = bro.parent
		parent = p
		if (asBigBro) {
			bigBro = bro.bigBro
			littleBro = bro
			bigBro?.littleBro = this
			bro.bigBro = this
			if (p != null && p.firstChild === bro) p.firstChild = this
		} else {
			littleBro = bro.littleBro
			bigBro = bro
			littleBro?.bigBro = this
			bro.littleBro = this
			if (p != null && p.lastChild === bro) p.lastChild = this
		}
	}

	/** Takes the node (and its branch) out of the tree; its parent becomes null. */
	fun disconnect() {
		val p = parent
		if (p != null) {
			if (p.firstChild === this) p.firstChild = littleBro
			if (p.lastChild === this) p.lastChild = bigBro
		}
		bigBro?.littleBro = littleBro
		littleBro?.bigBro = bigBro
		parent = null
		bigBro = null
		littleBro = null
	}

	/** Disconnects the big brother (moveToBro = true) or the little brother (false). */
	fun disconnectBro(moveToBro: Boolean) {
		(if (moveToBro) bigBro else littleBro)?.disconnect()
	}

	fun simpleMoveToParent(newParent: Node, asElder: Boolean) {
		disconnect()
		connectToParent(newParent, asElder)
	}

	/** Moves next to `bro`: before it if asBigBro, else after it. */
	fun simpleMoveToBro(bro: Node, asBigBro: Boolean) {
		if (bro === this) return
		disconnect()
		connectToBro(bro, asBigBro)
	}

	/** As simpleMoveToParent / simpleMoveToBro (the callers move nodes between frames where no place can be kept). */
	fun moveToParent(newParent: Node, asElder: Boolean) = simpleMoveToParent(newParent, asElder)
	fun moveToBro(bro: Node, asBigBro: Boolean) = simpleMoveToBro(bro, asBigBro)

	/** Puts the node first (drawn first) or last among its brothers. */
	fun moveAsElderOrCadet(asElder: Boolean) {
		val p = parent ?: return
		simpleMoveToParent(p, asElder)
	}

	/** Position of the node in the frame of `ancestor` (the parent's frame if ancestor is the parent). */
	fun positionInParent(ancestor: Node): Vector2 = positionAndDeltaInParent(ancestor).first

	/** Position and half size of the node in the frame of `ancestor`. */
	fun positionAndDeltaInParent(ancestor: Node): Pair<Vector2, Vector2> {
		var px = x.realPos; var py = y.realPos
		var dx = deltaX; var dy = deltaY
		var p = parent
		while (p != null && p !== ancestor) {
			px = p.x.realPos + px * p.scaleX.realPos
			py = p.y.realPos + py * p.scaleY.realPos
			dx *= abs(p.scaleX.realPos); dy *= abs(p.scaleY.realPos)
			p = p.parent
		}
		return Pair(Vector2(px, py), Vector2(dx, dy))
	}

	private companion object {
		const val edgeFlags = (1L shl 15) or (1L shl 16) or (1L shl 17) or (1L shl 20) or (1L shl 21) or (1L shl 22)
	}
}
