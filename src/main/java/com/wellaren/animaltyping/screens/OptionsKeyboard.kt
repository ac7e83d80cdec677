/*
 * Builds the keyboard options screen: a demo keyboard above a sliding menu whose entries either
 * open sub-screens or toggle stored options. The demo keyboard's starting state is read from the
 * stored options. Each switch callback then applies its change straight to that keyboard, for
 * hands, letter case or the letter-hiding animation. The animation runs on a Timer that hides one
 * character of str per tick and restores every letter once the string runs out. stopAnim ends it,
 * both from its switch and from close(), while key presses scroll the menu and escape reuses the
 * back button.
 */
package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.Icon2
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.addCountryFlag
import com.wellaren.animaltyping.addIcon2
import com.wellaren.animaltyping.keyboard.Keyboard
import com.wellaren.animaltyping.nodes.GoBack
import com.wellaren.animaltyping.nodes.GoToMainMenu
import com.wellaren.animaltyping.nodes.IconButton
import com.wellaren.animaltyping.nodes.OptionSwitch
import com.wellaren.animaltyping.nodes.OptionSwitchWithIcon
import com.wellaren.animaltyping.nodes.StringAndButton
import com.wellaren.animaltyping.user.Option
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.graph.addColorDisk
import com.wellaren.coqlib.graph.scheduleAtFixedRateGL
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.SlidingMenu
import com.wellaren.coqlib.nodes.TiledSurface
import com.wellaren.coqlib.nodes.hideAndTryToClose
import com.wellaren.coqlib.nodes.unhideAndTryToOpen
import java.util.Timer

class OptionsKeyboard(private val root: AppRoot): Screen(root), KeyResponder, Escapable {
	companion object {
		private const val menuWidth = 5.5f
		private const val menuHeight = 5f
		private const val boxHeight = 0.65f

		private const val blocHeight = 6f

	}
	/**
	 * Menu button showing the current layout's flag and layout tile, with the label "auto" when
	 * prefs hold no layout and "selected" otherwise.
	 */
	private class GoToSelectLayout(private val root: AppRoot, height: Float): Button(null, 0f, 0f, height) {
		init {
			// Width is twice the height, so with height 1 the button is 2 wide and the flag, drawn
			// half a height to the left, sits beside the centred tile.
			width.set(height * 2f)

			val layout = root.keyboardStruct.layout
			this.addCountryFlag(-0.5f * height, 0f, height, layout.countryFlag).piu.emph = 0.25f
			val str = if (root.prefs.layout == null) R.string.auto else R.string.selected
			FramedString(this, Cst.textGrayFrameId, Texture.getLocalizedString(str), 0f, height * -0.35f, height * 1.5f, height * 0.3f)
			TiledSurface(this, R.drawable.layouts, 0f, height * 0.1f, height, tileIndex = layout.type.ordinal)
		}

		override fun action() = root.changeActiveScreenToNewOfClass(SelectLayout::class.java)
	}


	/**
	 * Same pattern for the keyboard type: the tile comes from the type's tile index, and the label
	 * depends on whether prefs.keyboardType is null.
	 */
	private class GoToSelectKeyboardType(private val root: AppRoot, height: Float): Button(null, 0f, 0f, height) {
		init {
			val type = root.keyboardStruct.typingKeyboardType
			this.addColorDisk(0f, 0f, height, DiskColor.White)
			TiledSurface(this, R.drawable.keyboard_types, 0f, 0f, height, tileIndex = type.tile)
			val str = if (root.prefs.keyboardType == null) R.string.auto else R.string.selected
			FramedString(this, Cst.textGrayFrameId, Texture.getLocalizedString(str), 0f, height * -0.35f, height * 1.5f, height * 0.3f)
		}

		override fun action() = root.changeActiveScreenToNewOfClass(SelectKeyboardType::class.java)
	}

	private val keyboard: Keyboard
	private val menu: SlidingMenu
	private val goBack: Button
	/**
	 * Index of the next character of str to hide; it wraps back to 0 after all letters have been
	 * restored.
	 */
	private var strIndex = 0
	private val str: String

	/**
	 * Set by startAnim and cleared by stopAnim, so a null value means no animation timer is held.
	 */
	private var timer: Timer ?= null

	init {
		// Letters hidden one by one in the "hide typed letters" demo animation.
		str = when(Language.current) {
			Language.Arabic -> "\u0643\u0645\u0646\u062a"
			Language.Greek -> "\u03b1\u03c3\u03b4\u03c6"
			Language.Russian -> "\u0430\u0431\u0432\u0433"
			Language.Korean -> "\u3141\u3134\u3147\u3139\u3151\u3163\u3148\u314f"
			else -> "abcdefg"
		}


		// The keyboard sits in a holder raised 1.5 units inside its own node, and its case follows
		// the stored keyboardUpperCase option.
		this.keyboard = run {
			val node = Node(this, 0f, 0f, 4.5f, 4f, 10f)
			val keyboardHolder = Node(node, 0f, 1.5f, 4.5f, 3f)
			Keyboard(
				keyboardHolder,
				root.keyboardStruct,
				root.ctx,
				this,
				root.containsOption(Option.keyboardUpperCase),
				false,
				false
			)
		}.apply {
			addHands()
			setFingerIdAndColor()

			// These initial states read the same option bits as the switches below
			// (Option.dontShowHands, Option.dottedVowels, Option.hideTypedLetters), so the demo
			// keyboard matches the stored options when the screen opens.
			if (root.containsOption(Option.dontShowHands))
				this.hands?.hideAndTryToClose()

			if (root.containsOption(Option.dottedVowels))
				setVowelsAsDotted(true)

			if (root.containsOption(Option.hideTypedLetters))
				startAnim()
		}

		Node(this, 0f, 0f, menuWidth, blocHeight, 10f).also { mainNode ->
			this.menu = SlidingMenu(mainNode, 6, 0f, 0.5f, menuWidth, menuHeight, 1.3f, 524288L).apply {
				// Every entry uses 96% of the menu's relative item width.
				val stdWidth = itemRelativeWidth * 0.96f
				if(!Language.currentIs(Language.Korean))
					addItem(StringAndButton(null, R.string.keyboard_layout, GoToSelectLayout(root, 1f), null, null, stdWidth, null, 1f))
				addItem(StringAndButton(null, R.string.keyboard_type, GoToSelectKeyboardType(root, 1f), null, null, stdWidth, null, 1f))
				addItem(StringAndButton(null, R.string.finger_arrangement, IconButton(null, Icon.BothHands, root, { it.changeActiveScreenToNewOfClass(EditFingerPosition::class.java) }, 0f, 0f, 1f, 0f), null, null, stdWidth, null, 1f))

				run {
					val iconSurface = TiledSurface(null, R.drawable.icons2, 0f, 0f, 1f)
					val iconSwitch = OptionSwitchWithIcon(null, root, iconSurface, Option.alwaysShowHelpKeyboard, Icon2.KeyboardOnly.ordinal, Icon2.KeyboardAndProgress.ordinal, 1f, null)
					addItem(StringAndButton(null, R.string.always_show_keyboard, iconSwitch, R.string.lessons_kids_only, iconSurface, stdWidth, null, 1f))
				}

				run {
					val iconSurface = TiledSurface(null, R.drawable.icons, 0f, 0f, 1f)
					// The callback gets the switch's new value; true hides the demo hands and
					// false shows them, mirroring the check made when the keyboard is built.
					val iconSwitch = OptionSwitchWithIcon(
						null,
						root,
						iconSurface,
						Option.dontShowHands,
						Icon.Keyboard.ordinal,
						Icon.HandsOverKeyboard.ordinal,
						1f,
						doAction = { if(it) keyboard.hands?.hideAndTryToClose() else keyboard.hands?.unhideAndTryToOpen() }
					)
					addItem(StringAndButton(null, R.string.hide_hands, iconSwitch, null, iconSurface, stdWidth, null, 1f))
				}

				if ( !Language.currentIs(Language.Arabic) && !Language.currentIs(Language.Korean)) {
					val iconSurface = TiledSurface(null, R.drawable.icons, 0f, 0f, 1f)
					// upperCased is assigned before setToModifier(0, true) is called, so that call
					// works with the new case.
					val iconSwitch = OptionSwitchWithIcon(null, root, iconSurface, Option.keyboardUpperCase, Icon.KeyboardUpperCase.ordinal, Icon.KeyboardLowerCase.ordinal, 1f, doAction = { value ->
						keyboard.apply {
							upperCased = value
							setToModifier(0, true)
						}
					})
					addItem(StringAndButton(null, R.string.upper_case_letters, iconSwitch, null, iconSurface, stdWidth, null, 1f))
				}

				run {
					val iconSurface = TiledSurface(null, R.drawable.icons2, 0f, 0f, 1f, tileIndex = Icon2.FadingOutLetter.ordinal)
					// Turning the switch on starts the demo animation, and turning it off cancels
					// it and brings every hidden letter back.
					val os = OptionSwitch(null, root, Option.hideTypedLetters, 0f, 0f, 1f, doAction = { value -> if (value) startAnim() else stopAnim() })
					addItem(StringAndButton(null, R.string.hide_typed_letters, os, null, iconSurface, stdWidth, null, 1f))
				}

			}
			// Kept in a field so escapeAction can trigger the same action; the bottom row holds
			// three controls at x = -2.25, 0 and 2.25, all at y = -2.5.
			goBack = GoBack(mainNode, root, OptionsMain::class.java, -2.25f, -0.5f * menuHeight, boxHeight, 10f)
			GoToMainMenu(mainNode, root, 0f, -0.5f * menuHeight, boxHeight, 8f, 3f)
			mainNode.addIcon2(2.25f, -0.5f * menuHeight, boxHeight, Icon2.SwipeOneFinger)
		}
	}
	override fun close() {
		// stopAnim runs after the base close, cancelling the timer and unhiding all letters.
		super.close()
		stopAnim()
	}

	private fun startAnim() {
		val newTimer = Timer()
		this.timer = newTimer
		newTimer.scheduleAtFixedRateGL(delayRelative = 1f, periodRelative = 1f) {
			// While flag 1 is set, each tick hides one character. With "abcdefg", ticks 1 to 7
			// hide a to g. Tick 8 finds index 7 past the end, so it unhides all letters and
			// resets, giving an 8-tick cycle. Once the flag is cleared, the timer cancels itself.
			if (containsAFlag(1L)) {
				// getOrNull returns null past the end of str, which selects the unhide-and-reset
				// branch.
				str.getOrNull(strIndex)?.also {
					keyboard.hideKeyOfChar(it)
					++strIndex
				} ?: kotlin.run {
					keyboard.unhideLetters()
					strIndex = 0
				}
			} else this.timer?.cancel()
		}
	}

	/**
	 * With no timer held, only the unhide step has any effect.
	 */
	private fun stopAnim() {
		timer?.cancel()
		timer = null
		keyboard.unhideLetters()
	}

	/**
	 * Escape does exactly what pressing the back button does, returning to OptionsMain.
	 */
	override fun escapeAction() = goBack.action()
	/**
	 * Key presses only scroll the menu; modifier changes and key releases are ignored.
	 */
	override fun keyDown(key: KeyboardInput) = menu.scroll(key)
	override fun modifiersChangedTo(newModifiers: Int) {}
	override fun keyUp(key: KeyboardInput) {}
}
