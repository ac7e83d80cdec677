/*
 * A yellow "next" button that loads the following active lesson of the same set. open() first
 * decides visibility: if lesson+1 is inactive or the current lesson's passed level is 0, it hides
 * itself and closes its branch. Otherwise it shows itself at full size when moving on is suggested
 * and at 70% size if not. action() asks the set for the next active index, points the set manager
 * at it and then reloads, keeping the test mode.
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

class StartNextLesson(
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
	 * This is recomputed on each visible open() and is left unchanged when open() hides the
	 * button.
	 */
	var shouldGoNext = false

	private val disk = TiledSurface(this, Cst.backDiskId, 0f, 0f, height, lambda, DiskColor.Yellow.ordinal)
	private val icon = TiledSurface(this, R.drawable.icons, 0f, 0f, height, lambda, Icon.Next.ordinal)

	/**
	 * The popover text is set once here, unlike RedoLesson, which sets it on every open.
	 */
	init {
		setPopString(Texture.getLocalizedString(R.string.popover_next))
	}

	override fun open() {
		val lessonId = lesson.lessonId
		val scores = lesson.scores
		// Hidden when the next lesson is not active.
		if (!scores.set.getIsActive(lessonId + 1)) {
			// Both hidden paths add this flag and skip super.open(), and the visible path clears
			// it before opening.
			addFlags(2L)
			closeBranch(this)
			return
		}
		val lessonScore = scores.passedLevelOf(lessonId)
		// Hidden while the current lesson is not passed.
		if (lessonScore == 0) {
			addFlags(2L)
			closeBranch(this)
			return
		}
		removeFlags(2L)
		super.open()

		// For example, a previous level of 1 and a current level of 3 give true, while a current
		// level of 2 gives false.
		shouldGoNext = (scores.passedLevelOf(lessonId - 1) > 0 && lessonScore > 2)

		// For example, a realPos of 100 gives 100 when shouldGoNext is true, and 70 otherwise.
		val iconSize = height.realPos * if (shouldGoNext) 1f else 0.7f
		disk.height.set(iconSize, false)
		disk.setWidth(false)
		icon.height.set(iconSize, false)
		icon.setWidth(false)
	}

	override fun action() {
		val set = lesson.scores.set
		// The set manager is updated before the load so that the load picks up the new lesson id,
		// and a null index only logs an error.
		val idNext = set.getNextActiveIndex(lesson.lessonId)
		if (idNext != null) {
			root.setManager.setToLessonSetAndLessonId(set, idNext, root.prefs)
			root.tryToLoadLessonAndGoBackScreen(lesson.isTest)
		} else {
			printerror("No next lesson to activate.")
		}
	}
}
