/*
 * Builds the in-lesson typing screen and routes keyboard input to the current lesson. The init
 * block creates the children in a fixed order: the cylinder, the lesson name header, the
 * navigation block, the cancel button, the speed cloud holding the score number and gauge, and
 * finally the progress/keyboard root, which needs the cylinder and its animal. open() and
 * reshape() both rescale the speed cloud from the aspect ratio. open() also switches between
 * navigation and cancel depending on whether the lesson is a test. keyDown maps each key to a
 * character, then either runs a Ctrl shortcut or submits the character, moving to the results
 * screen once the lesson reports termination.
 */
package com.wellaren.animaltyping.screens

import android.view.KeyEvent
import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.addIcon2
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.Icon2
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.keyboard.ProgressAndKeyboardRoot
import com.wellaren.animaltyping.lesson.Gauge
import com.wellaren.animaltyping.lesson.TypedDisplayer
import com.wellaren.animaltyping.lesson.TypedDisplayerCylindric
import com.wellaren.animaltyping.lesson.TypedDisplayerStatic
import com.wellaren.animaltyping.nodes.IconButton
import com.wellaren.animaltyping.nodes.IconButtonSecure
import com.wellaren.animaltyping.nodes.RedoLesson
import com.wellaren.animaltyping.nodes.StartNextLesson
import com.wellaren.animaltyping.nodes.StartPreviousLesson
import com.wellaren.animaltyping.nodes.StringButton
import com.wellaren.animaltyping.user.Option
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.graph.scheduleGL
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.NumberNode
import com.wellaren.coqlib.nodes.PopMessage
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.StringSurface
import com.wellaren.coqlib.nodes.TiledSurface
import com.wellaren.coqlib.nodes.addFrameAndString
import com.wellaren.coqlib.nodes.closeBranch
import com.wellaren.coqlib.nodes.forEachAddFlags
import com.wellaren.coqlib.nodes.forEachRemoveFlags
import com.wellaren.coqlib.nodes.openAndShowBranch

import java.util.Timer

class BackScreen(val root: AppRoot) : Screen(root), Escapable, KeyResponder {
  val cylinder : BackCylinderRoot
  private val navBloc : NavBloc
  private val cancel : Button
  
  private val speedCloud : Node
  val displayedWpm : NumberNode
  val gauge : Gauge
  val progrAndKeybRoot : ProgressAndKeyboardRoot
  
  init {
    addFlags(12293L)
    cylinder        = BackCylinderRoot(this, root)
    cylinder.openAndShowBranch()
    cylinder.closeBranch()
    LessonName(this, root)
    navBloc         = NavBloc(this, root)
    // The cancel action ends the lesson and opens EditLessonSet for the current scores' set, which
    // is null when setManager.currentScores is null.
    cancel          = StringButton(this, root, R.string.cancel, {
      it.terminateLesson()
      it.changeActiveScreen(EditLessonSet(it, it.setManager.currentScores?.set))
    }, 0.0f, 0.0f, 1.2f, dx, 12.0f, 6488064L)
    speedCloud      = Node(this, 0.0f, 0.0f, 0.92f, 0.46f, flags = 5406720L)
    TiledSurface(speedCloud, R.drawable.big_cloud, 0.0f, 0.0f, 0.46f)
    StringSurface(speedCloud, R.string.score, 0.046f, -0.092f, 0.13800001f)
    displayedWpm   = NumberNode(speedCloud, 0, 0.023f, 0.0575f, 0.19550002f)
    gauge           = Gauge(speedCloud, -0.31050003f, 0.0f, 0.345f)
    // Created last because it takes cylinder and cylinder.animal; newTypedDisplayer later passes
    // it together with speedCloud to the static displayer.
    progrAndKeybRoot = ProgressAndKeyboardRoot(root, this, cylinder, cylinder.animal)
  }
  
  /**
   * Both displayer kinds get the same showTextCursor value, but Option.lessDistractions reaches
   * only the static one.
   */
  val newTypedDisplayer : TypedDisplayer get() {
    // This getter builds a new displayer on every access. Option.staticTypingField picks the static
    // one over the cylindric one.
    val showTextCursor = !root.containsOption(Option.hideTextCursor)
    return if (root.containsOption(Option.staticTypingField))
      TypedDisplayerStatic(this, speedCloud, progrAndKeybRoot, root.containsOption(Option.lessDistractions), showTextCursor)
    else
      TypedDisplayerCylindric(cylinder, showTextCursor)
  }
  
  /**
   * When cancel carries flag 1L, Escape behaves exactly like pressing cancel: the lesson is
   * terminated and the set editor opens. Otherwise Escape goes through the shared pauseLesson.
   */
  override fun escapeAction() {
    if (cancel.containsAFlag(1L)) {
      cancel.action()
    } else {
      pauseLesson(root)
    }
  }
  
  override fun open() {
    super.open()
    checkSpeedCloud()
    val lesson = root.lesson
    // With no lesson, an error popup is shown and the flags of navBloc and cancel are left as they
    // were.
    if (lesson == null) {
      printerror("No lesson.")
      PopMessage(R.string.error)
    } else {
      // navBloc (through forEachAddFlags/forEachRemoveFlags) and cancel always end up with
      // opposite settings of flag 2L, chosen by isTest.
      if (lesson.isTest) {
        navBloc.forEachAddFlags(2L)
        cancel.removeFlags(2L)
      } else {
        navBloc.forEachRemoveFlags(2L)
        cancel.addFlags(2L)
      }
      Timer().scheduleGL(0.5f) {
        // Update the keyboard again after a short delay.
        lesson.updateKeyboard()
      }
    }
  }
  
  override fun reshape() {
    super.reshape()
    checkSpeedCloud()
  }
  
  // Shrinks the speed cloud on wide screens (factor between 0.6 and 1).
  private fun checkSpeedCloud() {
    // The ratio is width over height. For example, 1.0 gives -0.75+1.75 = 1.0, and 1.5 gives
    // 0.625. A ratio of 2.0 gives 0.25, which is clamped up to 0.6. Any ratio at or below 1 keeps
    // full size.
    val scale = width.realPos/height.realPos
    val sizefactor = Math.max(Math.min(-0.75f*scale+1.75f, 1.0f), 0.6f)
    speedCloud.scaleX.set(sizefactor)
    speedCloud.scaleY.set(sizefactor)
  }
  
  override fun keyDown(key: KeyboardInput) {
    val setManager = root.setManager
    // Keys pressed while no lesson is loaded are ignored entirely, including shortcuts.
    val lesson = root.lesson ?: return
    val set = lesson.scores.set
    
    // This keeps Option.wasUsingHardwareKeyboard equal to the negation of the last key's isVirtual,
    // and only writes it when it differs.
    if (root.containsOption(Option.wasUsingHardwareKeyboard) == key.isVirtual) {
      root.setOption(Option.wasUsingHardwareKeyboard, !key.isVirtual)
    }
    val (keyType, mod) = root.keyboardStruct.charAndModOfKey(key, progrAndKeybRoot.keyboard)
    // Keys with no character mapping for the current keyboard are dropped here, before any
    // shortcut check.
    keyType ?: return
    // Shortcuts when modifier KeyEvent.META_CTRL_ON is held.
    if (key.keymod and KeyEvent.META_CTRL_ON != 0) {
      // Ctrl with any other character matches no branch, so it is neither a shortcut nor typed
      // into the lesson.
      when (keyType) {
        'r' -> {
          // Reloads the same lesson and keeps its test mode.
          root.tryToLoadLessonAndGoBackScreen(lesson.isTest)
        }
        'p' -> {
          // With no active previous lesson this returns silently. Otherwise the set manager is
          // moved to that index before the reload.
          val i = set.getPreviousActiveIndex(lesson.lessonId) ?: return
          setManager.setToLessonSetAndLessonId(set, i, root.prefs)
          root.tryToLoadLessonAndGoBackScreen(lesson.isTest)
        }
        'n' -> {
          val i = set.getNextActiveIndex(lesson.lessonId) ?: return
          setManager.setToLessonSetAndLessonId(set, i, root.prefs)
          root.tryToLoadLessonAndGoBackScreen(lesson.isTest)
        }
        'l' -> {
          root.changeActiveScreen(SelectLesson(root, lesson.scores))
        }
        'g' -> {
          // The ghost preference is advanced first, and the running lesson then reads it back from
          // the prefs.
          root.prefs.setToNextGhost()
          lesson.syncGhostWithUserPrefs()
        }
        'k' -> {
          root.toggleOption(Option.helpKeyboardNotWanted)
        }
        'b' -> {
          // Cycles the bubble preference, then refreshes the keyboard so the change appears
          // without restarting.
          root.prefs.setToNextBubble()
          lesson.updateKeyboard()
        }
      }
    } else {
      // Termination is checked after every submitted character, so the results screen opens on the
      // keystroke that finishes the lesson.
      lesson.submitChar(keyType, mod)
      if (lesson.isTerminated) {
        root.changeActiveScreenToNewOfClass(ResultsLessonEnded::class.java)
      }
    }
  }
  
  /**
   * Does nothing when the keyboard is null.
   */
  override fun modifiersChangedTo(newModifiers: Int) {
    progrAndKeybRoot.keyboard?.setToModifier(newModifiers)
  }
  
  override fun keyUp(key: KeyboardInput) {
    
  }
  
  /**
   * Header strip at the top of the screen showing the lesson name and an icon beside it.
   */
  private class LessonName(ref: Node, val root: AppRoot) : Node(ref, 0.0f, 0.85f, 0.9f, 0.15f) {
    var icon : Node? = null
    /**
     * addFrameAndString returns a pair. Only its string surface is kept, and it shows the error
     * text until open() fills in the name.
     */
    val lessonNameSurf : StringSurface = addFrameAndString(Cst.textFrameId, R.string.error).second
    
    override fun open() {
      val lesson = root.lesson
      if (lesson == null) {
        printerror("No current lesson.")
        lessonNameSurf.updateStringTexture(Texture.getLocalizedString(R.string.error))
      } else {
        val scores = lesson.scores
        val str = scores.set.getName(lesson.lessonId)
        val successes = scores.successsesOf(lesson.lessonId)
        lessonNameSurf.updateStringTexture(Texture.getConstantString(str))
        // The previous icon is disconnected first, so repeated opens replace the icon instead of
        // stacking new ones.
        icon?.disconnect()
        // Test lessons get the construction icon. Other lessons get a LessonIcon built from their
        // success count.
        icon = if (lesson.isTest) {
          addIcon2(this.height.defPos*0.4f, 0.0f, this.height.defPos*1.6f, Icon2.Construction, flags = 32768L)
        } else {
          SelectLesson.LessonIcon(this, successes, 0.0f, this.height.defPos*0.8f, 2129920L)
        }
      }
    }
  }
  
  companion object {
    /**
     * Shared button geometry: pause sits at -1.5dx, previous at -dx/2, redo at dx/2 and next at
     * 1.5dx, giving x = -0.345, -0.115, 0.115, 0.345, spaced exactly dx apart, each with size dx2.
     */
    private const val dx = 0.23f
    private const val dx2 = 0.2f
    /**
     * Used by escapeAction and passed as a function reference to both pause button kinds. With no
     * lesson it logs an error and falls back to the main menu.
     */
    internal fun pauseLesson(root: AppRoot) {
      val lesson = root.lesson
      if (lesson == null) {
        printerror("No lesson to pause.")
        root.changeActiveScreenToNewOfClass(MainMenu::class.java)
      } else {
        lesson.pause()
        root.changeActiveScreen(PauseWithOptions(root, lesson))
      }
    }
  }
  
  /**
   * Pause button built on IconButtonSecure with an orange back disk. It sits at the same position
   * and uses the same popover text as the plain pause button.
   */
  private class SecureGoToPause(ref: Node, root: AppRoot) : IconButtonSecure(ref, Icon.Pause, root, ::pauseLesson, -dx * 1.5f, dx/2, dx2, 14.0f, locStrId = R.string.popover_pause, backDiskColor = DiskColor.Orange)
  
  
  private class NavBloc(ref: Node, private val root: AppRoot) : Node(ref, 0.0f, 0.0f, 0.92f, 0.46f, 0.0f, 6488064L) {
    var nextButton : StartNextLesson? = null
    var prevButton : StartPreviousLesson? = null
    var redoButton : RedoLesson? = null
    /**
     * Starts as the secure variant, then is disconnected and replaced on every open().
     */
    var pauseButton : Node = SecureGoToPause(this, root)
    
    /**
     * All buttons are rebuilt from the current options and lesson each time the block opens. The
     * old ones are disconnected and cleared first.
     */
    override fun open() {
      super.open()
      pauseButton.disconnect()
      prevButton?.disconnect()
      nextButton?.disconnect()
      redoButton?.disconnect()
      prevButton = null
      nextButton = null
      redoButton = null
      val inGameNavHidden = root.containsOption(Option.hideInGameNav)
      // When inGameNavHidden, only the secure pause button is shown; previous, redo and next stay
      // null.
      pauseButton = if (inGameNavHidden) SecureGoToPause(this, root) else IconButton(this, Icon.Pause, root, ::pauseLesson, -dx * 1.5f, dx/2, dx2, 14.0f, locStrId = R.string.popover_pause)
      if (inGameNavHidden) {
        return
      }
      val lesson = root.lesson
      // Without a lesson only the pause button remains, since the other three need the lesson to
      // be built.
      if (lesson == null) {
        printerror("No lesson loaded.")
        return
      }
      prevButton = StartPreviousLesson(this, root, lesson, -dx/2, dx/2, dx2, 12.0f)
      redoButton = RedoLesson(this, root, lesson, dx/2, dx/2, dx2, 10.0f)
      nextButton = StartNextLesson(this, root, lesson, dx * 1.5f, dx/2, dx2, 8.0f)
    }
  }
  
}
