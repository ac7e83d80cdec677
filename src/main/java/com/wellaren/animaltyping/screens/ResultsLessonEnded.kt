/*
 * Builds the screen shown after a lesson ends. On the left, stars and badges pop in one by one. On
 * the right, a results panel cycles between stats, a history plot and a per-key timing keyboard,
 * with an end message and navigation buttons below it. The constructor reads root.lesson and its
 * lessonScore once and derives everything from that score; delayed Timer callbacks add icons,
 * buttons and sparkles later, and each checks flag 1L on its node first. The button fields stay
 * null until their callback runs, and enterAction, escapeAction and keyDown act only through the
 * ones that exist. close undoes the animal state the constructor set on the back screen.
 */
package com.wellaren.animaltyping.screens

import android.view.KeyEvent
import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.Icon2
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.Session
import com.wellaren.animaltyping.SmallIcon
import com.wellaren.animaltyping.addIcon
import com.wellaren.animaltyping.addIcon2
import com.wellaren.animaltyping.addSmallIcon
import com.wellaren.animaltyping.keyboard.Keyboard
import com.wellaren.animaltyping.lesson.LessonSet
import com.wellaren.animaltyping.nodes.BreakTimeTimer
import com.wellaren.animaltyping.nodes.GoToMainMenu
import com.wellaren.animaltyping.nodes.IconButton
import com.wellaren.animaltyping.nodes.IconButtonSecure
import com.wellaren.animaltyping.nodes.Plot
import com.wellaren.animaltyping.nodes.RedoLesson
import com.wellaren.animaltyping.nodes.StartNextLesson
import com.wellaren.animaltyping.nodes.StartPreviousLesson
import com.wellaren.animaltyping.nodes.StringButton
import com.wellaren.animaltyping.setToIcon
import com.wellaren.animaltyping.user.Option
import com.wellaren.animaltyping.user.Scores
import com.wellaren.animaltyping.user.ShownResult
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.SoundManager
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.graph.addColorDisk
import com.wellaren.coqlib.graph.scheduleAtFixedRateGL
import com.wellaren.coqlib.graph.scheduleGL
import com.wellaren.coqlib.graph.toColor
import com.wellaren.coqlib.maths.Digits
import com.wellaren.coqlib.maths.Vector2
import com.wellaren.coqlib.maths.containsFlag
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Enterable
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.Frame
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.Framing
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.NumberNode
import com.wellaren.coqlib.nodes.PopMessage
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.Sparkles
import com.wellaren.coqlib.nodes.StringSurface
import com.wellaren.coqlib.nodes.TiledSurface
import com.wellaren.coqlib.nodes.hideAndTryToClose
import com.wellaren.coqlib.nodes.openAndShowBranch
import com.wellaren.coqlib.nodes.unhideAndTryToOpen
import com.wellaren.coqlib.printerror
import java.util.Timer
import kotlin.math.min
import kotlin.random.Random

class ResultsLessonEnded(private val root: AppRoot) : Screen(root), Enterable, Escapable, KeyResponder {
	companion object {
		private const val lessonResultsWidth = 6f
		private const val lessonResultsHeight = 4.5f
		private const val rightBlocWidth = 6.2f
		private const val rightBlocHeight = 7.2999997f
		private const val messageHeight = .6f
		private const val buttonRootHeight = 2.2f

		/**
		 * Six parallel arrays share one slot index: slots 0–2 are the three stars, 3 platinum, 4
		 * perfect and 5 no-keyboard. Each slot has its own x, y, height, pop delay and piano pitch
		 * offset, so changing the slot count means changing all six arrays together.
		 */
		private val icons = arrayOf(Icon2.OneStar, Icon2.OneStar, Icon2.OneStar, Icon2.Platinum, Icon2.BigStar1, Icon2.NoKeyboard)
		private val iconHs = floatArrayOf(3.5f, 3.5f, 3.5f, 2.5f, 2.2f, 2.2f)
		private val iconXs = floatArrayOf(-1f, 0f, 1f, -.15f, 2f, 3f)
		private val iconYs = floatArrayOf(-.5f, .73f, -.5f, -.1f, .73f, -.5f)
		private val delays = floatArrayOf(1f, 1.8f, 2.6f, 3.8f, 3.4f, 4.2f)
		private val pitches = intArrayOf(-7, -3, 0, 4, 5, 5)

		/** Makes the surface pop in from twice its size. */
		private fun TiledSurface.setForOutComing() {
			addFlags(1L)
			width.updateCurve(8f, 20f)
			height.updateCurve(15f, 100f)
			width.fadeIn(width.defPos * 2f)
			height.fadeIn(height.defPos * 2f)
		}
	}

	private var nextButton : StartNextLesson? = null
	private var previousButton : StartPreviousLesson? = null
	private var redoButton : RedoLesson? = null
	private var testDone : Button? = null

	private var fireworkTimer : Timer? = null

	private var mainMenu : GoToMainMenu? = null

	/**
	 * Fits a keyboard plus a colour legend bar into a width × height box. Each key is tinted by
	 * the typing time recorded for its character. The node is 1.7 keyboard heights tall, so the
	 * bar and legend fit above the keys.
	 */
	class KeyboardKeyStats(ref: Node?, root: AppRoot, width: Float, height: Float, hidden: Boolean) : Node(ref, 0f, 0f, 1f, 1f, flags = if(hidden) 2L else 0L) {
		private val keyboard = Keyboard(this, root.keyboardStruct, root.ctx, null, root.containsOption(Option.keyboardUpperCase), false, true)
		init {
			keyboard.fullWidth = true
			val keyboardHeight = keyboard.height.realPos
			val fullHeight = 1.7f * keyboardHeight
			val keyboardWidth = keyboard.width.realPos
			this.height.set(fullHeight)
			this.width.set(keyboardWidth)
			// Uniform scale that fits the whole node inside the box. For example, a 10 × 4
			// keyboard gives a full height of 6.8; in a 6 × 4.5 box the scale is min(0.6, 0.66) =
			// 0.6, so width decides.
			val sc = min(width / keyboardWidth, height / fullHeight)
			scaleX.set(sc)
			scaleY.set(sc)

			val (charTimes, lowMs, highMs) = root.charStats.getOrderedChars()
			// Only the bar's deltaX is kept, so the three legend labels can sit at its left edge,
			// centre and right edge: low, midpoint and high milliseconds.
			val barDeltaX = TiledSurface(this, R.drawable.color_grad, 0f, .5f * fullHeight - .3f * keyboardHeight, keyboardHeight * .2f).deltaX

			val legendY = .5f * fullHeight - .45f * keyboardHeight
			val legendFontSize = .1f * keyboardHeight
			StringSurface(this, "${lowMs}ms", -barDeltaX, legendY, legendFontSize)
			StringSurface(this, "${(lowMs + highMs) / 2f}ms", 0f, legendY, legendFontSize)
			StringSurface(this, "${highMs}ms", barDeltaX, legendY, legendFontSize)

			for ((str, time) in charTimes) {
				// Only the first character of each string is coloured, because colorKeyOfChar
				// takes a single Char.
				keyboard.colorKeyOfChar(str.first(), time.toColor())
			}
		}
	}

	private class LessonStarsResults(ref: Node, root: AppRoot, ls: Scores.LessonScore, x: Float, y: Float) :
			Node(ref, x, y, 5f, 4f) {

		/**
		 * Schedules the pop of one slot from the companion arrays after that slot's delay.
		 * Out-of-range indices are logged and ignored. Slot 4 uses OutComingPerfect instead of a
		 * plain icon, and slot 3 gets a stronger emph (0.2 versus 0.1).
		 */
		fun scheduleIconPop(index: Int) {
			if (index >= icons.size) {
				printerror("Overflow $index.")
				return
			}
			Timer().scheduleGL(delays[index]) {
				// The callback may run after the node has lost flag 1L; if so, nothing is added
				// and no sound is played.
				if (!containsAFlag(1L)) return@scheduleGL
				if (index == 4)
					OutComingPerfect(this, iconXs[index], iconYs[index], iconHs[index])
				else addIcon2(iconXs[index], iconYs[index], iconHs[index], icons[index]).also {
					it.setForOutComing()
					it.piu.emph = if (index == 3) .2f else .1f
				}
				SoundManager.playWithResId(Cst.pianoId, pitches[index])
			}
		}

		init {
			scaleX.set(.7f)
			scaleY.set(.7f)
			// Shadows are drawn at once for the three star slots and the perfect slot, so their
			// places show before the real icons pop over them.
			for (i in 0..2) {
				addIcon2(iconXs[i], iconYs[i], 2f, Icon2.StarShadow)
			}
			addIcon2(iconXs[4], iconYs[4], 2f, Icon2.DiskShadow)

			// Capped at 4 because slots 0–3 are the stars plus platinum. For example, 2 stars pops
			// slots 0 and 1, and 4 stars also pops the platinum badge at slot 3.
			val starCount = min(ls.stars, 4)
			for (i in 0 until starCount) {
				scheduleIconPop(i)
			}
			if (ls.perfect) {
				scheduleIconPop(4)
			}
			if (ls.noKeyboard) {
				scheduleIconPop(5)
			}
		}
	}

	/**
	 * Green disk with a mark drawn over it. Only the mark gets the pop-in animation, and whether
	 * it is a maru or a checkmark follows the current language setting.
	 */
	private class OutComingPerfect(ref: Node, x: Float, y: Float, tileSize: Float) : Node(ref, x, y, tileSize, tileSize, flags = 1L) {
		init {
			addColorDisk(0f, 0f, tileSize, DiskColor.Green, flags = 1L)
			val icon = if (Language.currentUseMaruCheck) Icon.Maru else Icon.Checkmark
			addIcon(0f, 0f, tileSize, icon).setForOutComing()
		}
	}

	/**
	 * Its icon always shows the view that comes next, not the one on screen. That is why action
	 * advances the panel first and then reads nextShownResult again.
	 */
	private class ToggleGraphResults(private val lessonResultsRoot: LessonResults, x: Float, y: Float, tileSize: Float) :
			Button(lessonResultsRoot, x, y, tileSize) {
		private val icon : TiledSurface
		init {
			addColorDisk(0f, 0f, tileSize, DiskColor.Yellow)
			icon = addIcon(0f, 0f, tileSize, lessonResultsRoot.nextShownResult.icon)
		}

		override fun action() {
			lessonResultsRoot.setDisplayedToNext()
			icon.setToIcon(lessonResultsRoot.nextShownResult.icon)
		}
	}
	private class LessonResults(ref: Node, private val root: AppRoot, lessonId: Int, set: LessonSet, ls: Scores.LessonScore, x: Float, y: Float) :
			Node(ref, x, y, lessonResultsWidth, lessonResultsHeight) {

		/**
		 * Both fields start from the saved preference. The init call to setDisplayedToNext then
		 * leaves shownResult on that value and moves nextShownResult one step ahead.
		 */
		private var shownResult = root.prefs.shownResult
			private set

		var nextShownResult = root.prefs.shownResult
			private set

		private val statsRoot : Node
		private val plotRoot : Node
		private val keyboardRoot : Node

		/**
		 * Hides the current view, makes the pending one current, saves it to prefs, advances the
		 * pending one in the cycle Stats → Plot → Keyboard → Stats, and then shows the current
		 * view. For example, starting from Plot/Plot in init, Plot is shown and next becomes
		 * Keyboard; one toggle then shows Keyboard, with Stats next.
		 */
		fun setDisplayedToNext() {
			when(shownResult) {
				ShownResult.Stats -> hideAndTryToClose(statsRoot)
				ShownResult.Plot -> hideAndTryToClose(plotRoot)
				ShownResult.Keyboard -> hideAndTryToClose(keyboardRoot)
			}

			shownResult = nextShownResult
			root.prefs.shownResult = shownResult

			nextShownResult = when(nextShownResult) {
				ShownResult.Stats -> ShownResult.Plot
				ShownResult.Plot -> ShownResult.Keyboard
				ShownResult.Keyboard -> ShownResult.Stats
			}

			when(shownResult) {
				ShownResult.Stats -> unhideAndTryToOpen(statsRoot)
				ShownResult.Plot -> unhideAndTryToOpen(plotRoot)
				ShownResult.Keyboard -> unhideAndTryToOpen(keyboardRoot)
			}
		}

		init {
			Frame(this, Framing.center, 0.5f, Cst.textFrameId, flags = 2048L)

			// All three view roots are created hidden (flag 2L, or hidden = true). Only
			// setDisplayedToNext unhides one of them, so exactly one is visible at a time.
			statsRoot = Node(this, 0f, 0f, lessonResultsWidth, lessonResultsHeight, flags = 2L)

			plotRoot = Node(this, 0f, 0f, lessonResultsWidth, lessonResultsHeight, flags = 2L)
			keyboardRoot = KeyboardKeyStats(this, root, lessonResultsWidth, lessonResultsHeight, true)

			StringSurface(this, set.displayName, -2.5f, 2.1f, .22f, flags = 2097152L, lambda = 5f)
			StringSurface(this, set.getName(lessonId), 0f, 1.84f, .33f, lambda = 4.5f)

			StringSurface(statsRoot, R.string.speed, -2.25f, .7f, .33f, lambda = 1.4f)
			StringSurface(statsRoot, R.string.wpm, -2.25f, .5f, .15f)
			StringSurface(statsRoot, R.string.accuracy, -.75f, .7f, .33f, lambda = 1.4f)
			StringSurface(statsRoot, R.string.score, 1.5f, .8f, .8f, lambda = 2.9f)
			// The row reads as realWpm + accuracy = wpm. Accuracy switches to red digits when it
			// is negative.
			NumberNode(statsRoot, ls.realWpm, -2.25f, -.1f, .4f)
			TiledSurface(statsRoot, R.drawable.digits, -1.5f, -.1f, .5f, tileIndex = Digits.Plus.ordinal)
			NumberNode(statsRoot, ls.accuracy, -.75f, -.1f, .4f, resource = if (ls.accuracy < 0) R.drawable.digits_red else R.drawable.digits_green)
			TiledSurface(statsRoot, R.drawable.digits, 0f, -.1f, .5f, tileIndex = Digits.Equal.ordinal)
			NumberNode(statsRoot, ls.wpm, 1.4f, -.1f, .9f)

			if (ls.isNewHighScore) {
				Timer().scheduleGL(5f) {
					// Same late-callback guard as the star pops. The high-score badge appears only
					// if statsRoot still holds flag 1L after the delay.
					if (!statsRoot.containsAFlag(1L)) return@scheduleGL
					statsRoot.addIcon2(2.6f, -.1f, 1.4f, Icon2.HighScore).setForOutComing()
					SoundManager.playWithResId(Cst.pianoId, 5)
				}
			}
			StringSurface(statsRoot, R.string.goal_score, -1.7f, -.92f, .25f, lambda = 1.5f)
			StringSurface(statsRoot, R.string.three_stars, -1.7f, -1.12f, .15f)
			statsRoot.addSmallIcon(-1.45f, -1.5f, .3f, SmallIcon.ThreeStars)
			NumberNode(statsRoot, ls.goal, -1.8000001f, -1.5f, .35f)
			StringSurface(statsRoot, R.string.mean_score, 0f, -1f, .25f, lambda = 1.5f)
			NumberNode(statsRoot, ls.meanWpm, 0f, -1.5f, .35f)
			StringSurface(statsRoot, R.string.bestscore, 1.7f, -1f, .25f, lambda = 1.5f)
			statsRoot.addSmallIcon(1.95f, -1.5f, .35f, SmallIcon.HighScore)
			TiledSurface(statsRoot, R.drawable.animals_small, 2.22f, -1.5f, .35f, tileIndex = ls.bestAnimalKind.ordinal)
			NumberNode(statsRoot, ls.bestWpm, 1.5500001f, -1.5f, .35f)

			// One x step, starting at 1, for each history entry. An empty history gives an empty
			// steps list.
			val steps = (1..ls.histWpms.size).map { it.toFloat() }
			Plot(plotRoot, steps, ls.histRealWpms, ls.histWpms, ls.histPerfects, ls.goal.toFloat(), ls.platine, set.asKid, 0f, -.25f, lessonResultsWidth, lessonResultsHeight - .5f)
			// Must run after all three view roots exist and before ToggleGraphResults is built, so
			// that the button's icon reads the already advanced nextShownResult.
			setDisplayedToNext()
			ToggleGraphResults(this, 2.5f, 1.87f, .7f)
		}
	}

	override fun close() {
		super.close()
		// Resets the winner state and kind that the constructor set on the back screen's animal.
		with(root.backScreen.cylinder.animal) {
			isWinner = null
			setToKind(null)
		}
	}

	init {
		val lessonResults = Node(this, 0f, 1f, 6f, 6f, 10f)
		val rightBloc = Node(this, 0f, 0f, rightBlocWidth, rightBlocHeight, 10f)
		val buttonsRoot = Node(rightBloc, 0f, -2.5499997f, rightBlocWidth, buttonRootHeight)

		val animal = root.backScreen.cylinder.animal
		val lesson = root.lesson
		val ls = lesson?.lessonScore
		// The results are built only when both the lesson and its score exist; otherwise the error
		// branch shows a popup and only a main-menu button.
		if (lesson != null && ls != null) {
			val lessonId = lesson.lessonId
			val set = lesson.scores.set
			animal.isWinner = ls.didWin
			animal.setToKind(ls.animalKind)

			LessonStarsResults(lessonResults, root, ls, 0f, 1f)
			LessonResults(rightBloc, root, lessonId, set, ls, 0f, 1.3999999f)

			// The end message, its frame, the firework count and whether to offer the buy button
			// all come from the lesson set. They depend on stars, on whether accuracy is zero or
			// below, and on a new high score.
			val (mess, frameId, firework, showBuyButton) = set.getEndMessageOf(lessonId, ls.stars, ls.accuracy <= 0, ls.isNewHighScore)
			// Test lessons get an immediate OK button back to EditLessonSet and never schedule the
			// navigation buttons. Enter and escape both act through testDone.
			if(lesson.isTest)
				testDone = StringButton(buttonsRoot, root, R.string.ok, { it.changeActiveScreen(EditLessonSet(it, set)) }, 0f, 0f, rightBlocWidth, 1f, 10f)
			else Timer().scheduleGL(2f) {
				if (!containsAFlag(1L)) return@scheduleGL
				// An ended session replaces previous/redo/next with a random one of two messages
				// and a BreakTimeTimer. Those button fields then stay null, so their shortcuts do
				// nothing.
				if (Session.ended) {
					val msg = if (Random.nextBoolean()) {
						R.string.message_session_ended1
					} else R.string.message_session_ended2
					FramedString(buttonsRoot, R.drawable.frame_green, Texture.getLocalizedString(msg), 0f, .55f, 6f, messageHeight)
					BreakTimeTimer(root)
				} else {
					previousButton = StartPreviousLesson(buttonsRoot, root, lesson, -1.6f, .55f, height = 1f, lambda = 12f)
					redoButton = RedoLesson(buttonsRoot, root, lesson, -.3f, .55f, height = 1f, lambda = 10f)
					nextButton = StartNextLesson(buttonsRoot, root, lesson, 1f, .55f, height = 1f, lambda = 9f)

					if (showBuyButton) {
						IconButtonSecure(buttonsRoot, Icon.BuyCart, root, {
							it.changeActiveScreenToNewOfClass(InAppPurchase::class.java)
						}, 2.1f, .55f, 1.3f, 8f)
					}
				}
				// The main-menu button is created in both branches. When the session has ended it
				// shifts left and is width-capped to make room for the log-out button.
				if (Session.ended) {
					mainMenu = GoToMainMenu(buttonsRoot, root, x = -.7f, y = -.55f, height = .8f, lambda = 8f, maxWidth = 4.7999997f)
					IconButton(buttonsRoot, Icon.LogOut, root, {
						it.changeActiveScreenToNewOfClass(SelectUser::class.java)
					}, 2.3f, -.55f, 1f, 8f, 0L, R.string.popover_logout)
				} else
					mainMenu = GoToMainMenu(buttonsRoot, root, x = 0f, y = -.55f, height = .8f, lambda = 8f)

				// These buttons are created after the delay, so they are opened through their
				// branch only when buttonsRoot already holds flag 1L.
				if (buttonsRoot.containsAFlag(1L))
					openAndShowBranch(buttonsRoot)

				// The unlock check runs only after a lesson that earned at least one star.
				if (ls.stars > 0) {
					tryToUnlockNeverEnding(lesson.scores, root)
				}
			}
			if (mess != null)
				FramedString(rightBloc, frameId, mess, 0f, -1.1499999f, 6f, messageHeight)
			if (firework > 0) {
				var firecount = 0
				val fireworkCount = firework
				fireworkTimer = Timer().also {
					// The first burst comes after 1, then one every 3.25 − 0.5 × firework. The
					// timer cancels itself once firecount passes twice the count. For example,
					// firework = 2 gives a period of 2.25 and sparkles on counts 0–4, which is
					// five bursts, and it stops on the sixth tick.
					it.scheduleAtFixedRateGL(1f, 3.25f - firework * .5f) {
						if (!containsAFlag(1L) || firecount > fireworkCount * 2) {
							fireworkTimer?.cancel()
							return@scheduleAtFixedRateGL
						}
						// Three or more fireworks let about half the bursts use the animal sparkle
						// texture.
						Sparkles(if (fireworkCount >= 3 && Random.nextBoolean()) R.drawable.some_animals else null)
						++firecount
					}
				}
			}
		} else {
			PopMessage(R.string.error)
			animal.isWinner = null
			animal.setToKind(null)
			mainMenu = GoToMainMenu(buttonsRoot, root, x = 0f, y = -.55f, height = .8f, lambda = 8f)
			printerror("Result Screen without active lesson or score to display.")
		}
	}

	/**
	 * Enter takes the first match in this order: the test OK button, then previous (if open and
	 * shouldGoBack), then next (if open and shouldGoNext), then redo. Before the delayed buttons
	 * exist, only testDone can react.
	 */
	override fun enterAction() {
		with(testDone) { if (this != null) {
			action()
			return
		}}

		with(previousButton) { if (this != null && containsAFlag(1L) && shouldGoBack) {
			action()
			return
		}}

		with(nextButton) { if (this != null && containsAFlag(1L) && shouldGoNext) {
			action()
			return
		}}

		with(redoButton) { if (this != null) {
			action()
			return
		}}
	}

	override fun escapeAction() {
		with(testDone) { if (this != null) {
			action()
			return
		}}
		// mainMenu is null during the delay before the buttons appear, and in test mode, so escape
		// does nothing in those cases except through testDone.
		with(mainMenu) {
			if (this != null) action()
		}
	}

	override fun keyDown(key: KeyboardInput) {
		// Shortcuts only with the Ctrl modifier.
		if (!key.keymod.containsFlag(KeyEvent.META_CTRL_ON)) return
		// The letter comes from the keyboard structure's mapping of the key, so n/p/r follow the
		// user's layout rather than physical positions.
		when (root.keyboardStruct.charAndModOfKey(key, null).first) {
			'n' -> with(nextButton) {
				if (this != null) action()
			}
			'p' -> with(previousButton) {
				if (this != null) action()
			}
			'r' -> with(redoButton) {
				if (this != null) action()
			}
		}
		// The arrow scancodes are checked after the letter shortcuts and still require Ctrl,
		// because of the early return above.
		when (key.scancode) {
			// Left arrow
			105 -> {
				with(previousButton) {
					if (this != null) action()
				}
			}
			// Right arrow
			106 -> {
				with(nextButton) {
					if (this != null) action()
				}
			}
		}
	}
	override fun keyUp(key: KeyboardInput) {}
	override fun modifiersChangedTo(newModifiers: Int) {}
	
	/**
	 * Grants option 134217728L once. Four checks must pass: the set is a standard lesson set, the
	 * option is not yet held, the current language is in Cst.bigramDictLanguages, and at least 60
	 * total stars have been earned. Because the option is added here, later calls stop at the
	 * second check, so the popup and sound happen only once.
	 */
	private fun tryToUnlockNeverEnding(scores: Scores, root: AppRoot) {
		if(!scores.set.isStandardLesson) return
		if(root.containsOption(134217728L)) return
		if(Language.current !in Cst.bigramDictLanguages) return
		if(scores.totalStars() < 60) return

		root.addOption(134217728L)
		PopMessage(
			Texture.getLocalizedString(R.string.infinite_drill_unlocked),
			Texture.getPng(R.drawable.frame_green),
			0f,
			0f,
			2f,
			.25f,
			Vector2(0f, -.2f),
			Vector2(-.5f, -.5f),
			2.5f
		)

		SoundManager.playWithResId(Cst.pianoId)
	}
}
