/*
 * Builds the main menu screen. A central node holds the user name and logout control, a mute
 * toggle, a sliding menu of lesson buttons, and icon buttons for help, options and, while some
 * lesson sets are still locked, purchase. Opening the screen ends any running lesson. Enter fires
 * the first ContinueButton found by a depth-first walk of the node tree, and Escape fires the
 * logout button. Typing a short Ctrl sequence toggles between two preference presets and rebuilds
 * the menu.
 */
package com.wellaren.animaltyping.screens

import android.view.KeyEvent
import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.Session
import com.wellaren.animaltyping.lesson.LessonSet
import com.wellaren.animaltyping.nodes.IconButton
import com.wellaren.animaltyping.nodes.IconButtonSecure
import com.wellaren.animaltyping.nodes.OptionToggler
import com.wellaren.animaltyping.nodes.TitleBloc
import com.wellaren.animaltyping.nodes.UserNameAndLogOut
import com.wellaren.animaltyping.user.Option
import com.wellaren.animaltyping.user.Scores
import com.wellaren.animaltyping.user.UserPreConfig
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.SoundManager
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.maths.Digits
import com.wellaren.coqlib.maths.containsFlag
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Enterable
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.Frame
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.addFrameAndString
import com.wellaren.coqlib.nodes.NumberNode
import com.wellaren.coqlib.nodes.PopMessage
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.SlidingMenu
import com.wellaren.coqlib.nodes.Squirrel
import com.wellaren.coqlib.nodes.TiledSurface
import kotlin.random.Random

/**
 * The screen implements Enterable, Escapable and KeyResponder, so it receives Enter, Escape and
 * raw key events itself.
 */
class MainMenu(private val root: AppRoot)
    : Screen(root)
    , Enterable
    , Escapable
    , KeyResponder
{

    companion object {
        private const val Delta = 0.8f
        private const val fDX = 3f
        private const val fDY = 3f
    }

    // Kept as a field only so escapeAction can reach its logout button; the other children are
    // just attached to the tree.
    private val nameLogout: UserNameAndLogOut

    init {
        TitleBloc(this)

        // Every control below is positioned relative to this 6 by 6 node, e.g. the corner icons
        // sit at ±2.5 on each axis.
        val mid = Node(
            ref = this
            , x = 0f, y = 0f
            , width = 6f, height = 6f
            , lambda = 10f
        )

        nameLogout = UserNameAndLogOut(
            refNode = mid
            , root = root
            , x = 1.5f, y = 2.5f
            , height = 0.8f
            , lambda = 10f
        )

        OptionToggler(
            ref = mid
            , root = root
            , option = Option.mute
            , iconOff = Icon.SoundOff
            , strIdOff = R.string.popover_mute
            , iconOn = Icon.SoundOn
            , strIdOn = R.string.popover_mute_off
            , x = -2.5f, y = 2.5f
            , height = 0.8f
            , lambda = 12f
            )

        MainButtonSlidingMenu(
            ref = mid
            , root = root
            , x = 0f, y = 0f
            , width = 6f, height = 3.8f
        )

        // The purchase button's presence is decided once, when the screen is constructed.
        if(!LessonSet.allUnlocked) {
            IconButtonSecure(
                ref = mid
                , icon = Icon.BuyCart
                , root = root
                , doAction = { root ->
                    root.changeActiveScreenToNewOfClass(InAppPurchase::class.java)
                }
                , x = 1f, y = -2.5f
                , height = 0.8f
                , lambda = 10f
                )
        }

        IconButton(
            ref = mid
            , icon = Icon.Help
            , root = root
            , doAction = {
                it.changeActiveScreenToNewOfClass(HelpMain::class.java)
            }
            , x = -2.5f, y = -2.5f
            , height = 0.8f
            , lambda = 9f
            , locStrId = R.string.popover_help
            , diskColor = DiskColor.Blue
        )

        IconButtonSecure(
            ref = mid
            , icon = Icon.Options
            , root = root
            , doAction = {
                it.changeActiveScreenToNewOfClass(OptionsMain::class.java)
            }
            , x = 2.5f, y = -2.5f
            , height = 0.8f
            , lambda = 9f
            , locStrId = R.string.popover_options
        )

    }

    override fun open() {
        super.open()
        // Runs after super.open(), so coming back to the menu always ends any lesson in progress.
        root.terminateLesson()
    }

    /**
     * Enterable implementation
     */

    override fun enterAction() {
        // Recherche (en profondeur) du premier ContinueButton sélectionné
        val button: ContinueButton? = run {
            val start: Node = this
            // A node without flag 1L is skipped together with its whole subtree; the same test is
            // applied to each visited node below.
            if (!start.containsAFlag(1L)) return@run null
            if (start.containsAFlag(16L) && start is ContinueButton) return@run start
            // Children are only explored when flag 8L is set.
            if (!start.containsAFlag(8L)) return@run null
            val firstChild = start.firstChild ?: return@run null
            // The Squirrel is the walk's cursor; goDown, goRight and goUp each return whether the
            // move happened.
            val squirrel = Squirrel(pos = firstChild)
            while (true) {
                if (squirrel.pos.containsAFlag(1L)) {
                    if (squirrel.pos.containsAFlag(16L)) {
                        (squirrel.pos as? ContinueButton)?.let { return@run it }
                    }
                    // Descend only if flag 8L is set and a first child exists; otherwise fall
                    // through to sideways moves.
                    if (squirrel.pos.containsAFlag(8L)
                        && squirrel.goDown()) {
                        continue
                    }
                }
                var movedRight = false
                // Climb until some ancestor has a right sibling; reaching start again means the
                // whole subtree has been visited. If goUp fails before that, an error is logged
                // and the walk stops.
                do {
                    if (squirrel.goRight()) {
                        movedRight = true
                        break
                    }
                    if (!squirrel.goUp()) {
                        printerror("Pas de root.")
                        break
                    }
                } while (squirrel.pos !== start)
                // No sideways move was possible, so the walk is over and the result is null.
                if (!movedRight) break
            }
            null
        }

        // Enter does nothing when no ContinueButton is in the tree, e.g. when its factory returned
        // null.
        button?.action()
    }

    /**
     * Escapable implementation
     */

    override fun escapeAction() {
        // Escape behaves exactly like pressing the logout button.
        nameLogout.logout.action()
    }

    // Holds at most the last three characters typed with Ctrl held.
    private var lastCmdChars: String = ""

    override fun keyDown(key: KeyboardInput) {
        // Keys that map to no character are ignored.
        val (char, mod) = root.keyboardStruct.charAndModOfKey(key, null)
        if(char != null) {
            if (containsFlag(mod, KeyEvent.META_CTRL_ON)) {
                // Only characters typed with the KeyEvent.META_CTRL_ON modifier flag held are
                // collected.
                lastCmdChars += char
                // Keeps only the tail: "xca" plus 'c' gives "xcac", length 4 > 3, so one char is
                // dropped, leaving "cac".
                val len = lastCmdChars.length
                if(len > "cac".length) {
                    lastCmdChars = lastCmdChars.drop(len - "cac".length)
                }
                // Only "cac" is recognised. Other content stays buffered, and since the screen is
                // rebuilt after a match, the new instance starts with an empty buffer.
                when(lastCmdChars) {
                    "cac" -> {
                        // Toggle: CoeurACorps goes back to Standard, and any other preset switches
                        // to CoeurACorps.
                        if(root.prefs.preConfig == UserPreConfig.CoeurACorps) {
                            root.prefs.setToConfig(UserPreConfig.Standard)
                            PopMessage("Préférences par défaut...", y = 0.2f)
                        } else {
                            root.prefs.setToConfig(UserPreConfig.CoeurACorps)
                            PopMessage("\uD83D\uDC31 Préférences Atelier Plume ! \uD83D\uDC14", y = 0.2f)
                        }
                        // Applies every preference first, then rebuilds the menu so its controls
                        // reflect the new preset.
                        root.syncAppWithAllUserPrefs(true)
                        root.changeActiveScreenToNewOfClass(MainMenu::class.java)
                    }
                }
            }
        }
    }

    // Required by KeyResponder; key releases are ignored.
    override fun keyUp(key: KeyboardInput) {
    }

    // Required by KeyResponder; modifier changes are ignored.
    override fun modifiersChangedTo(newModifiers: Int) {
    }

    /**
     * ContinueButton
     */

    class ContinueButton private constructor(
        private val root: AppRoot
        , lessonId: Int
        , lessonSet: LessonSet
        , x: Float, y: Float
        , width: Float
        , height: Float
        , lambda: Float
    ) : Button(
        null
        , x, y, height, lambda
        , 524288L
    ) {

        /**
         * Init blocks run in declaration order, so the width is set before the second block builds
         * the frame.
         */
        init {
            this.width.set(width)
        }

        /**
         * Kept so stopBreakTime can swap its texture.
         */
        private val frame: Frame
        /**
         * When true, action shows a break message instead of loading the lesson.
         */
        private var breakTime: Boolean

        init {
            // Read once at construction; later changes to Session.ended affect the button only
            // through stopBreakTime.
            breakTime = Session.ended

            val s = lessonSet.getName(lessonId)

            // A gray frame marks break time. The label is R.string.continue_, and the lesson name
            // is shown beneath it.
            val (frame,_,_) = addFrameAndString(
                texId = if(breakTime) R.drawable.frame_gray else Cst.buttonFrameId
                , s = R.string.continue_
            )
            this.frame = frame

            // The lesson name sits under the label: with height 1 it is at y = -0.42, 0.45 high
            // and at most 10 wide.
            FramedString(
                ref = this
                , frameResId = Cst.textFrameId
                , strTex = Texture.getConstantString(s)
                , x = 0f, y = -0.42f*height
                , maxWidth = 10f*height
                , height = 0.45f*height
            )
        }

        /**
         * During break time it plays the piano sound with a random integer argument from -7 to 9
         * and pops one of two messages at random.
         */
        override fun action() {
            if(breakTime) {
                // Il est temps de faire une pause
                SoundManager.playWithResId(Cst.pianoId, Random.nextInt(-7, 10))
                PopMessage.over(this
                    , if(Random.nextBoolean()) R.string.message_session_ended1 else R.string.message_session_ended2
                )
            } else {
                // Outside break time it loads the current lesson in non-test mode.
                root.tryToLoadLessonAndGoBackScreen(
                    isTest = false
                )
            }
        }

        /**
         * Re-enables the normal action and restores the standard frame texture.
         */
        fun stopBreakTime() {
            breakTime = false
            frame.tex = Texture.getPng(Cst.buttonFrameId)
        }

        companion object {
            /**
             * Factory behind the private constructor: it returns null unless both the current
             * scores' set and the current lesson id exist, so callers must handle null.
             */
            operator fun invoke(
                root: AppRoot
                , x: Float, y: Float
                , width: Float
                , height: Float
                , lambda: Float
            ): ContinueButton? {
                with(root.setManager) {
                    // The nested also blocks use a non-local return, so the null return below is
                    // reached only when a value is missing.
                    currentScores?.set?.also { lessonSet ->
                        currentLessonId?.also { lessonId ->
                            return ContinueButton(
                                root
                                , lessonId
                                , lessonSet
                                , x = x, y = y
                                , width = width
                                , height = height
                                , lambda = lambda
                            )
                        }
                    }
                }
                // Reached when there is no current lesson; the sliding menu then omits the button.
                return null
            }
        }

    }

    /**
     * GoToSelectLessonOfSet
     */

    class GoToSelectLessonOfSet(
        ref: Node?
        , private val root: AppRoot
        , private val scores: Scores
        , x: Float, y: Float
        , width: Float
        , height: Float
        , lambda: Float
    ) : Button(
        ref
        , x, y
        , height
        , lambda
        , 524288L
    ) {

        /**
         * Same ordering rule as ContinueButton: the width must be set before the frame is added.
         */
        init {
            this.width.set(width)
        }

        init {
            addFrameAndString(
                texId = Cst.buttonFrameId
                , s = scores.set.displayName
            )

            // This child node holds the animal tile and the percentage. Both are laid out in its
            // unit coordinates, then scaled by 0.7*height, e.g. 0.7 for height 1.
            val node = Node(
                ref = this
                , x = 0f, y = 0f
                , width = 1f, height = 1f
                , lambda = 0f
                , flags = 32768L
            )
            val scale = 0.7f*height
            node.scaleX.set(scale)
            node.scaleY.set(scale)

            // The tile is chosen by the ordinal of the set's animal.
            TiledSurface(
                ref = node
                , pngResId = R.drawable.animals_small
                , x = 0.15f, y = 0.4f
                , height = 1.2f
                , lambda = 0f
                , tileIndex = scores.set.animal.ordinal
            )

            // The percentage is shown only when completionPercentage returns a value.
            scores.completionPercentage()?.let { percent ->
                NumberNode(
                    ref = node
                    , value = percent
                    , x = 0.3f, y = -0.5f
                    , height = 0.7f
                    , formatted_milli = Digits.Percent
                )
            }
        }

        override fun action() {
            // Builds a SelectLesson screen directly for these scores, unlike the icon buttons,
            // which open screens by class.
            root.changeActiveScreen(SelectLesson(root, scores))
        }

    }

    /**
     * MainButtonSlidingMenu
     */

    private class MainButtonSlidingMenu(
        ref: Node
        , root: AppRoot
        , x: Float, y: Float
        , width: Float
        , height: Float
    ) : SlidingMenu(
        ref
        , 4
        , x, y, width, height
        , 1.35f
        , 0L
    ) {

        /**
         * Every item shares the menu's itemRelativeWidth and a height of 1.
         */
        init {
            val w = this.itemRelativeWidth
            val h = 1f

            val continueButton = ContinueButton(
                root = root
                , x = 0f, y = 0f
                , width = w
                , height = h
                , lambda = 15f
            )
            // The continue button, when it exists, is always the first item.
            if(continueButton != null)
                addItem(continueButton)

            // Each set button gets a lambda 0.8 times the previous one: 12, 9.6, 7.68 and so on,
            // all below the continue button's 15.
            var lambda = 12f
            for(s in root.setManager.allScores) {
                addItem(GoToSelectLessonOfSet(
                    ref = null
                    , root = root
                    , scores = s
                    , x = 0f, y = 0f
                    , width = w
                    , height = h
                    , lambda = lambda
                ))
                lambda *= 0.8f
            }
        }

    }

}
