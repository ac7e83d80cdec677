/*
 * Shows the pause screen, whose init builds every widget once under one node: title, user name and
 * log-out, main menu, lesson reset, three preference buttons, Continue, and four lesson-navigation
 * buttons that exist only when a Lesson is given. Enter triggers Continue, and keyDown maps Ctrl
 * shortcuts onto the stored buttons' action(). The ghost and bubble buttons each advance a
 * preference in root.prefs and then redraw their icon and popover from it.
 */
package com.wellaren.animaltyping.screens

import android.view.KeyEvent
import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.setToIcon
import com.wellaren.animaltyping.lesson.Lesson
import com.wellaren.animaltyping.nodes.GoToMainMenu
import com.wellaren.animaltyping.nodes.IconButton
import com.wellaren.animaltyping.nodes.IconButtonBase
import com.wellaren.animaltyping.nodes.OptionToggler
import com.wellaren.animaltyping.nodes.RedoLesson
import com.wellaren.animaltyping.nodes.StartNextLesson
import com.wellaren.animaltyping.nodes.StartPreviousLesson
import com.wellaren.animaltyping.nodes.StringButton
import com.wellaren.animaltyping.nodes.TitleBloc
import com.wellaren.animaltyping.nodes.UserNameAndLogOut
import com.wellaren.animaltyping.user.Ghost
import com.wellaren.animaltyping.user.Option
import com.wellaren.animaltyping.user.Scores
import com.wellaren.animaltyping.user.Users
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.maths.containsFlag
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Enterable
import com.wellaren.coqlib.nodes.Hoverable
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.printerror

class PauseWithOptions
(private val root: AppRoot, lesson: Lesson?): Screen(root), Enterable, KeyResponder
{
	companion object {
		// Options buttons position
		const val spacing = 0.8f
		const val dx = 3f
		const val leftX = -.5f
		const val dy = 3.5f
	}

	// Passing null leaves all four lesson buttons null, so their Ctrl shortcuts do nothing on this
	// screen.
	constructor(root: AppRoot): this(root, null)
	{
		printerror("Should use constructor with Lesson.")
	}

	private val goToMainMenu: GoToMainMenu
	private val toggleKeybButton: Button
	private val ghostButton: ChangeGhost
	private val bubbleButton: Button
	private val goBackToLesson: Button
	// The four lesson buttons are nullable because they are built only when a lesson exists;
	// keyDown calls them through ?.
	private val selectLesson: Button?
	private val previousButton: StartPreviousLesson?
	private val redoButton: RedoLesson?
	private val nextButton: StartNextLesson?

	init {
		TitleBloc(this)

		val opsNode = Node(this, 0f, 0f, 6f, 7f, 10f)

		UserNameAndLogOut(opsNode, root, 1.4f, 3f, .8f, 12f)

		this.goToMainMenu = GoToMainMenu(opsNode, root, 0f, -2.8f, .85f, 10f)

		// The button opens a new ResetCurrentLessonData screen, built from its class by
		// changeActiveScreenToNewOfClass.
		IconButton(
			opsNode, Icon.Garbage, root, {ms -> ms.changeActiveScreenToNewOfClass(ResetCurrentLessonData::class.java)},
			-1.75f, 1.4f, .68f, 15f, 0L, R.string.popover_reset_lesson, DiskColor.Red, true, true
		)

		// The toggler is bound to Option.helpKeyboardNotWanted and is given an icon and a popover
		// for each of its two states.
		this.toggleKeybButton = OptionToggler(
			opsNode, root, Option.helpKeyboardNotWanted,
			Icon.ShowProgress, R.string.popover_show_progress,
			Icon.ShowKeyboard, R.string.popover_show_keyboard, -.5f, 1.4f, .8f, 13f
		)

		this.ghostButton = ChangeGhost(opsNode, root, lesson, .5f, 1.4f, .8f, 11f)

		this.bubbleButton = ChangeBubble(opsNode, root, 1.5f, 1.4f, .8f, 10f)

		// Continue switches back to ms.backScreen instead of building a new screen; enterAction
		// reuses it.
		this.goBackToLesson = StringButton(
			opsNode, root, R.string.continue_, {ms -> ms.changeActiveScreen(ms.backScreen)}, 0f, 0f,
			6f, .8f, 15f)

		// The select, previous, redo and next buttons all need the lesson, or its scores, so they
		// are built together or not at all.
		if (lesson != null)
		{
			this.selectLesson = GoSelectLesson(opsNode, root, lesson.scores, -1.5f, -1.4f, .8f, 14f)
			this.previousButton = StartPreviousLesson(opsNode, root, lesson, -.5f, -1.4f, .8f, 12f)
			this.redoButton = RedoLesson(opsNode, root, lesson, .5f, -1.4f, .8f, 10f)
			this.nextButton = StartNextLesson(opsNode, root, lesson, 1.5f, -1.4f, .8f, 8f)
		}
		else {
			selectLesson = null
			previousButton = null
			redoButton = null
			nextButton = null
			printerror("Need an active lesson in pause screen.")
		}
	}

	override fun enterAction()
	{
		goBackToLesson.action()
	}

	override fun modifiersChangedTo(newModifiers: Int)
	{
	}

	override fun keyDown(key: KeyboardInput)
    {
		// Shortcuts work only while Ctrl is held; any other key press is ignored.
		if (!key.keymod.containsFlag(KeyEvent.META_CTRL_ON)) return

		// The key is turned into a character through root.keyboardStruct, and the letters below
		// are matched against that result, not against the raw scancode.
		val (char, _) = root.keyboardStruct.charAndModOfKey(key, null)

		when(char) {
			'k'-> toggleKeybButton.action()
			'g'-> ghostButton.action()
			'b'-> bubbleButton.action()
			'l'-> selectLesson?.action()
			'n'-> nextButton?.action()
			'p'-> previousButton?.action()
			'r'-> redoButton?.action()
			else-> {}
		}

		// The scancode is checked after the character match and separately from it, so one key
		// press can fire both blocks.
		when (key.scancode) {
			105-> previousButton?.action()
			106-> nextButton?.action()
			else-> {}
		}
    }

	override fun keyUp(key: KeyboardInput)
	{
	}

	private class GoSelectLesson (ref: Node, private val root: AppRoot, private val scores: Scores,
    px: Float, py: Float, height: Float, lambda: Float)
		: IconButtonBase(ref, Icon.Menu, px, py, height, lambda)
	{
		override val hideInTouchSreen = false
		override val inFrontScreen = false
		/**
		 * isStatic follows Hoverable.inTouchScreen, like the other two button classes here.
		 */
		override val isStatic = Hoverable.inTouchScreen

		init {
			// The popover is the lesson set's display name, passed as a constant string rather
			// than a localized resource.
			setPopString(Texture.getConstantString(scores.set.displayName))
		}

		override fun action() {
			root.changeActiveScreen(SelectLesson(root, scores))
		}
	}

	private class ChangeBubble(ref: Node, private val root: AppRoot,
	px: Float, py: Float, sizeFactor: Float, lambda: Float)
		: IconButtonBase(ref, Icon.BubbleOff, px, py, sizeFactor, lambda)
	{
		/**
		 * Unlike GoSelectLesson, this button and ChangeGhost set hideInTouchSreen to true.
		 */
		override val hideInTouchSreen = true
		override val inFrontScreen = true
		override val isStatic = Hoverable.inTouchScreen

		init {
			setBubbleIcon()
		}

		/**
		 * The preference is advanced first because setBubbleIcon reads root.prefs.bubble to pick
		 * the new icon and popover.
		 */
		override fun action() {
			root.prefs.setToNextBubble()
			setBubbleIcon()
		}

		private fun setBubbleIcon()
		{
			val bubble = root.prefs.bubble
			iconSurf.setToIcon(bubble.icon)
			setPopString(Texture.getLocalizedString(bubble.popover))
		}
	}

	private class ChangeGhost(ref: Node,
		private val root: AppRoot,
		private val lesson: Lesson?,
		px: Float, py: Float, sizeFactor: Float, lambda: Float)
		: IconButtonBase(ref, Icon.GhostGoal, px, py, sizeFactor, lambda)
	{

		override val hideInTouchSreen = true
		override val inFrontScreen = true
		override val isStatic = Hoverable.inTouchScreen

		init {
			setGhostIcon()
		}

		/**
		 * The order matters: prefs change first, then the lesson syncs to them, then setGhostIcon
		 * reads the new prefs.ghost.
		 */
		override fun action() {
			root.prefs.setToNextGhost()
			lesson?.syncGhostWithUserPrefs()
			setGhostIcon()
		}

		private fun setGhostIcon()
		{
			val prefs = root.prefs
			val ghost = prefs.ghost
			iconSurf.setToIcon(ghost.icon)
			val otherId = prefs.otherId

			// A User ghost with a known otherId shows that user's name as its popover. If the name
			// is missing, an error is logged and the code falls through to the ghost's localized
			// popover.
			if ((ghost == Ghost.User) && (otherId != null))
			{
				val nameTex = Users.userNamesTex[otherId]

				if (nameTex != null) {
					setPopString(nameTex)
					return
				}

				printerror("Name not found for user $otherId.")
			}

			setPopString(Texture.getLocalizedString(ghost.popover))
		}
	}
}
