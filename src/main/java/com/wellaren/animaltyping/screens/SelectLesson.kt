/*
 * Builds the lesson picker for the set in `scores`: a centred node with a back or continue button,
 * a swipe hint, a results button and a sliding menu that holds one `StartLesson` button per
 * lesson. The constructor fills the menu and chooses which page opens first; key presses scroll
 * the menu, and escape triggers the back button. Each `StartLesson` shows the lesson name in a
 * frame, with a `LessonIcon` built from that lesson's successes. Tapping an active lesson outside
 * break time stores it as the current lesson and loads it; any other tap plays a piano note
 * instead.
 */
package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.Icon2
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.Session
import com.wellaren.animaltyping.SmallIcon
import com.wellaren.animaltyping.addIcon2
import com.wellaren.animaltyping.addSmallIcon
import com.wellaren.animaltyping.nodes.IconButton
import com.wellaren.animaltyping.nodes.StringButton
import com.wellaren.animaltyping.nodes.TitleBloc
import com.wellaren.animaltyping.user.Scores
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.SoundManager
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.Frame
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.PopMessage
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.SlidingMenu
import com.wellaren.coqlib.nodes.TiledSurface
import kotlin.random.Random

class SelectLesson(root: AppRoot, scores: Scores) : Screen(root), KeyResponder, Escapable {
	
	private lateinit var goBack : Button
	private lateinit var slidingMenu : SlidingMenu
	init {
		TitleBloc(this)
		
		val parentCenter = Node(this, 0f, 0f, 6.5f, 6f, 10f)
		// With no loaded lesson there is nothing to continue, so the button reads "menu" and opens
		// a new `MainMenu`; otherwise it reads "continue" and returns to `backScreen`.
		val noLesson = root.lesson == null
		var buttonWidth = 3.4f
		
		val action : (AppRoot) -> Unit
		if (noLesson) {
			action = { rt -> rt.changeActiveScreenToNewOfClass(MainMenu::class.java) }
		} else {
			action = { rt -> rt.changeActiveScreen(rt.backScreen) }
		}
		goBack = StringButton(parentCenter, root, if (noLesson) R.string.menu else R.string.continue_, action, 0f, -2.5f, buttonWidth, 0.7f, 10f)
		
		slidingMenu = SlidingMenu(parentCenter, 4, 0f, 0.55f, 6.5f, 4.8f, 1.4f, 524288L)
		
		// set the icon for swiping
		parentCenter.addIcon2(2.75f, -2.5f, 0.8f, Icon2.SwipeOneFinger)
		
		// choose the lesson open by default.
		val currentLessonId = root.setManager.currentLessonId
		// When no lesson is current, the set's default first lesson opens instead, and it depends
		// on whether the keyboard layout is optimized; `ResultsDisplay` gets the same id.
		val lessonIdToReturnTo = currentLessonId ?: scores.set.getDefaultFirstLessonId(root.keyboardStruct.layout.isOptimized)
		slidingMenu.openIndex = lessonIdToReturnTo
		
		IconButton(parentCenter, Icon.Plot, root, { rt -> rt.changeActiveScreen(ResultsDisplay(root, scores, lessonIdToReturnTo)) }, -2.75f, -2.5f, 0.8f, 12f)
		
		val itemRelativeWidth = slidingMenu.itemRelativeWidth
		// Items are added in id order, so menu index n is lesson n, which `openIndex` relies on.
		for (n in 0 until scores.set.size) {
			slidingMenu.addItem(StartLesson(root, itemRelativeWidth, scores, n))
		}
	}
	
	override fun escapeAction() {
		goBack.action()
	}
	
	override fun modifiersChangedTo(newModifiers: Int) {
	}
	
	override fun keyDown(key: KeyboardInput) {
		slidingMenu.scroll(key)
	}
	
	override fun keyUp(key: KeyboardInput) {
	}
	
	class LessonIcon(ref: Node, successes: Scores.Successes, x: Float, height: Float, flags: Long) : Node(ref, x, 0f, 1.5f, 1f, 10f, flags) {
		init {
			// Both axes use `height`, so the icon keeps its proportions.
			scaleX.set(height)
			scaleY.set(height)
			// A perfect result shows a maru or a checkmark as the language requires; otherwise a
			// shadow disk fills the slot, as it does for the no-keyboard marker.
			val isMaru = Language.currentUseMaruCheck
			val smallIcon1 = if (successes.perfect) {
				if (isMaru) SmallIcon.Maru else SmallIcon.Checkmark
			} else {
				SmallIcon.DiskShadow
			}
			val offset = 0.3f
			addSmallIcon(-offset * 0.5f, 0.4f * 0.5f, 0.7f, smallIcon1)
			val smallIcon2 = if (successes.noKeyboard) {
				SmallIcon.NoKeyboard
			} else {
				SmallIcon.DiskShadow
			}
			addSmallIcon(0f, -0.4f * 0.5f, 0.7f, smallIcon2)
			val animalSize = 0.5f
			TiledSurface(this, R.drawable.animals_small, 0.5f * animalSize, 0f, 0.8f, tileIndex = successes.animalId)
			TiledSurface(this, R.drawable.icons_small, -0.55f, 0f, 0.9f, tileIndex = successes.stars)
		}
	}
	
	class StartLesson(private val root: AppRoot, relativeWidth: Float, private val scores: Scores, private val lessonId: Int) : Button(null, 0f, 0f, 1f) {
		/**
		 * `breakTime` is read from `Session.ended` once, at construction; only `stopBreakTime`
		 * clears it, and it also swaps in the active frame texture.
		 */
		private var breakTime: Boolean = Session.ended
		
		private lateinit var frame: Frame
		
		init {
			
			val set = scores.set
			// A gray frame marks a lesson that can't start now, because it is inactive or because
			// break time is on.
			val frameId = if (set.getIsActive(lessonId) && !breakTime) Cst.buttonFrameId else R.drawable.frame_gray
			
			val nameTexture = Texture.getConstantString(set.getName(lessonId))
			val frameAndString = FramedString(this, frameId, nameTexture, -0.5f, 0f, relativeWidth - 1f, 1f, setWidth = true)
			frame = frameAndString.frame
			val successes = scores.successsesOf(lessonId)
			LessonIcon(this, successes, frameAndString.deltaX, 0.75f, 0)
			// The width follows the frame offset, e.g. `deltaX` 2 gives 2·2+1 = 5.
			width.set(2f * frameAndString.deltaX + 1)
		}
		
		fun stopBreakTime() {
			breakTime = false
			frame.tex = Texture.getPng(Cst.buttonFrameId)
		}
		
		override fun action() {
			val lessonSet = scores.set
			if (!lessonSet.getIsActive(lessonId) || breakTime) {
				// The second argument is `lessonId % 12 - 7`, so lesson 15 gives 3−7 = −4; values
				// run from −7 to 4 and repeat every 12 lessons.
				SoundManager.playWithResId(Cst.pianoId, lessonId % 12 - 7)
				if (breakTime) {
					val msgid = if (Random.nextBoolean()) R.string.message_session_ended1 else R.string.message_session_ended2
					PopMessage.over(this, msgid)
				}
				return
			} else {
				
				root.setManager.setToLessonSetAndLessonId(lessonSet, lessonId, root.prefs)
				root.tryToLoadLessonAndGoBackScreen(false)
			}
		}
	}
}
