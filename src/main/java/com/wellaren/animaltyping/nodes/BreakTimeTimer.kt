/*
 * Shows a break-time countdown on the front screen: a progress disk and a framed localized
 * message, each scaled in with its own curves, opened as a branch as soon as the node is built. A
 * repeating GL timer passes the ratio from Session.checkBreak to the disk on each tick. Once
 * Session.ended reads false, the tick calls stopBreakTime on every SelectLesson.StartLesson and
 * MainMenu.ContinueButton in the active screen's tree, then discards this node. The timer field is
 * shared by the tick and discard: either one may cancel it.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.Session
import com.wellaren.animaltyping.screens.MainMenu
import com.wellaren.animaltyping.screens.SelectLesson
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.graph.scheduleAtFixedRateGL
import com.wellaren.coqlib.graph.scheduleGL
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.ProgressDisk
import com.wellaren.coqlib.nodes.Squirrel
import com.wellaren.coqlib.nodes.closeBranch
import com.wellaren.coqlib.nodes.openAndShowBranch
import java.util.Timer

class BreakTimeTimer(private val root: AppRoot) : Node(root.frontScreen, 0f, 0f, 0.3f, 0.3f) {

	val disk = ProgressDisk(this, Cst.backDiskId, 0f, 0f, 0.3f)
	/**
	 * Kept so both the tick and discard can cancel the same Timer; it is null after discard, so a
	 * later cancel through it does nothing.
	 */
	var timer: Timer? = null


	init {
		disk.scaleX.updateCurve(10f)
		disk.scaleY.updateCurve(5f)
		disk.scaleX.fadeIn(-0.8f)
		disk.scaleY.fadeIn(-0.3f)

		val messTex = Texture.getLocalizedString(R.string.message_session_ended2)
		val mess = FramedString(this, R.drawable.frame_orange, messTex, 0f, -0.15f, 1f, 0.15f)
		mess.scaleX.updateCurve(10f)
		mess.scaleY.updateCurve(5f)
		mess.scaleX.fadeIn(-0.5f)
		mess.scaleY.fadeIn(0.25f)

		openAndShowBranch(this)

		Timer().also { timer = it }.scheduleAtFixedRateGL(0.5f, 1f) {
			// Stops ticking as soon as this node no longer carries flag 1, without closing or
			// disconnecting it.
			if(!containsAFlag(1L)) timer?.cancel()
			else {
				val ratio = Session.checkBreak()
				disk.updateRatio(ratio)

				if(!Session.ended) {
					// Call stopBreakTime on every SelectLesson.StartLesson node of the active screen.
					var node: Node? = root.activeScreen
					node?.let { n ->
						if(n is SelectLesson.StartLesson) n.stopBreakTime()
						var squ = n.firstChild?.let { Squirrel(it) }
						// Pre-order walk of n's subtree: go down when possible, otherwise go
						// right, otherwise climb until a right sibling exists; the walk ends on
						// climbing back to n, or logs an error if goUp fails first.
						if(squ != null) breakMe@ while(true) {
							(squ.pos as? SelectLesson.StartLesson)?.stopBreakTime()
							if(squ.goDown()) continue
							do {
								if(squ.goRight()) continue@breakMe
								if(!squ.goUp()) {
									printerror("Pas de branch.")
									break
								}
							} while(squ.pos !== n)
							break
						}
					}

					// Call stopBreakTime on every MainMenu.ContinueButton node of the active screen.
					node = root.activeScreen as Node?
					node?.let { n ->
						if(n is MainMenu.ContinueButton) n.stopBreakTime()
						var squ = n.firstChild?.let { Squirrel(it) }
						if(squ != null) breakMe@ while(true) {
							(squ.pos as? MainMenu.ContinueButton)?.stopBreakTime()
							if(squ.goDown()) continue
							do {
								if(squ.goRight()) continue@breakMe
								if(!squ.goUp()) {
									printerror("Pas de branch.")
									break
								}
							} while(squ.pos !== n)
							break
						}
					}

					// Runs inside the timer task itself; discard cancels that same timer, so no
					// later tick repeats the calls.
					discard()
				}
			}
		}
	}

	fun discard() {
		closeBranch(this)
		timer?.cancel()
		timer = null
		Timer().scheduleGL(1f) { // Wait a bit for the mess to be hidden before disconnect.
			disconnect()
		}
	}
}
