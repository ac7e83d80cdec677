/*
 * A yellow "previous" button that loads the preceding active lesson of the same set. open() hides
 * the button and closes its branch only on lesson 0. In every other case the button is shown, and
 * the previous lesson's passed level sets both its size and shouldGoBack. action() looks up the
 * previous active index, points the set manager at it and reloads, keeping the test mode.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.lesson.Lesson
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.Hoverable
import com.wellaren.coqlib.nodes.HoverableWithPopover
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.TiledSurface
import com.wellaren.coqlib.nodes.closeBranch
import com.wellaren.coqlib.printerror
import java.util.Timer

class StartPreviousLesson(
	ref: Node,
	val root: AppRoot,
	val lesson: Lesson,
	x: Float, y: Float,
	height: Float, lambda : Float
) : Button(ref, x, y, height, lambda, 524288L), HoverableWithPopover {
	override var framedString: FramedString? = null
	override var popStringTex: Texture? = null
	override var popTimer: Timer? = null
	override val isStatic: Boolean = Hoverable.inTouchScreen
	override val inFrontScreen: Boolean = true
	override val hideInTouchSreen : Boolean = true
	override val popFrameTex : Texture = Texture.getPng(Cst.textGrayFrameId)
	/**
	 * This is true when the previous lesson has no passed level, and it is recomputed on each
	 * visible open().
	 */
	var shouldGoBack = false

	private val disk = TiledSurface(this, Cst.backDiskId, 0f, 0f, height, lambda, DiskColor.Yellow.ordinal)
	private val icon = TiledSurface(this, R.drawable.icons, 0f, 0f, height, lambda, Icon.Previous.ordinal)

	init {
		setPopString(Texture.getLocalizedString(R.string.popover_previous))
	}

	override fun open() {
		val lessonId = lesson.lessonId
		val scores = lesson.scores
		// Hidden on the first lesson.
		if (lessonId - 1 < 0) {
			addFlags(2L)
			closeBranch(this)
			return
		}
		// The hidden path leaves this flag set, so it is cleared here before the branch opens.
		removeFlags(2L)
		super.open()

		val lessonScore = scores.passedLevelOf(lessonId - 1)
		shouldGoBack = lessonScore < 1

		// For example, with a realPos of 100, levels 0 or 1 give 100, and level 2 or above gives
		// 80.
		val iconSize = height.realPos * (if (lessonScore < 2) 1f else 0.8f)
		disk.height.set(iconSize, false)
		disk.setWidth(false)
		icon.height.set(iconSize, false)
		icon.setWidth(false)
	}

	override fun action() {
		val set = lesson.scores.set
		val idPrevious = set.getPreviousActiveIndex(lesson.lessonId)
		if (idPrevious != null) {
			// The set manager is switched first so that the load that follows uses the previous
			// lesson, and a null index only logs an error.
			root.setManager.setToLessonSetAndLessonId(set, idPrevious, root.prefs)
			root.tryToLoadLessonAndGoBackScreen(lesson.isTest)
		} else {
			printerror("No previous lesson to activate.")
		}
	}
}
