package com.wellaren.coqlib.nodes

/**
 * A cursor walking the tree from `pos`. Each move returns false (and stays) when there is no node
 * to go to; the *Forced moves create a copy of a template node where there is none.
 */
class Squirrel(pos: Node) {
	var pos: Node = pos
		private set

	private fun goTo(node: Node?): Boolean {
		pos = node ?: return false
		return true
	}

	fun goDown() = goTo(pos.firstChild)
	fun goDownLast() = goTo(pos.lastChild)
	fun goRight() = goTo(pos.littleBro)
	fun goUp() = goTo(pos.parent)

	/** To the first child that carries none of `flags`. */
	fun goDownWithout(flags: Long) = goToFirstWithout(pos.firstChild, flags)

	/** To the next brother that carries none of `flags`. */
	fun goRightWithout(flags: Long) = goToFirstWithout(pos.littleBro, flags)

	private fun goToFirstWithout(from: Node?, flags: Long): Boolean {
		var n = from
		while (n != null && n.containsAFlag(flags)) n = n.littleBro
		return goTo(n)
	}

	fun goDownForced(copyOf: Node) {
		pos = pos.firstChild ?: copyOf.copy(pos, asParent = true, asElder = false)
	}

	fun goRightForced(copyOf: Node) {
		pos = pos.littleBro ?: copyOf.copy(pos, asParent = false, asElder = false)
	}

	fun goLeftForced(copyOf: Node) {
		pos = pos.bigBro ?: copyOf.copy(pos, asParent = false, asElder = true)
	}

	/**
	 * Disconnects the current node and goes to its little brother (or big brother if not toLittleBro);
	 * without one, goes up to the parent and returns false.
	 */
	fun disconnectAndGoToBroOrUp(toLittleBro: Boolean = true): Boolean {
		val old = pos
		val bro = if (toLittleBro) old.littleBro else old.bigBro
		val parent = old.parent
		old.disconnect()
		if (bro != null) {
			pos = bro
			return true
		}
		if (parent != null) pos = parent
		return false
	}
}
