/*
 * A round yellow button with the redo icon that, when pressed, asks the app root to load the
 * lesson again and go back a screen, passing along whether the lesson is a test. It is also a
 * popover hover target with a gray-framed localized tooltip. On every open, the disk and the icon
 * are resized together from the button's own height, so the two always match.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.lesson.Lesson
import com.wellaren.animaltyping.setToIcon
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.Hoverable
import com.wellaren.coqlib.nodes.HoverableWithPopover
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.TiledSurface
import java.util.Timer

class RedoLesson(
	ref: Node,
	val root: AppRoot,
	val lesson: Lesson,
	x: Float, y: Float,
	height: Float, lambda : Float,
) : Button(ref, x, y, height, lambda, 524288L), HoverableWithPopover {
	override var framedString: FramedString? = null
	override var popStringTex: Texture? = null
	override var popTimer: Timer? = null
	/**
	 * This is read once from Hoverable.inTouchScreen when the button is built, so a later change
	 * of input mode does not update it.
	 */
	override val isStatic: Boolean = Hoverable.inTouchScreen
	override val inFrontScreen: Boolean = true
	override val hideInTouchSreen : Boolean = true
	override val popFrameTex : Texture = Texture.getPng(Cst.textGrayFrameId)

	/**
	 * Both surfaces start at the button's origin with the button's height, and open() rescales
	 * them.
	 */
	private val disk = TiledSurface(this, Cst.backDiskId, 0f, 0f, height, lambda, DiskColor.Yellow.ordinal)
	private val icon = TiledSurface(this, R.drawable.icons, 0f, 0f, height, lambda, Icon.Redo.ordinal)

	override fun open() {
		super.open()

		// Smaller icon while the previous lesson is not passed yet.
		val scale = height.realPos * (if (lesson.scores.passedLevelOf(lesson.lessonId - 1) < 1) 0.8f else 1f)
		// For example, a realPos of 100 gives 80 when the previous lesson's passed level is 0, and
		// 100 otherwise.
		disk.height.set(scale, false)
		disk.setWidth(false)
		icon.height.set(scale, false)
		icon.setWidth(false)

		// The icon tile and the popover text are set again on each open, not only when the button
		// is built.
		icon.setToIcon(Icon.Redo)
		setPopString(Texture.getLocalizedString(R.string.popover_redo))
	}

	override fun action() {
		root.tryToLoadLessonAndGoBackScreen(lesson.isTest)
	}
}
