/*
 * A confirmation screen for wiping the stored scores of the active lesson. It shows a title, a
 * framed two-part warning, a garbage button that must be held for its hold time, and a cancel
 * button. Both buttons and Ctrl+Backspace go through companion helpers that read `root.lesson`. If
 * there is no lesson, they log an error and switch to a new MainMenu. Otherwise they return to a
 * new PauseWithOptions for the same lesson. Escape reuses the cancel button's action.
 */
package com.wellaren.animaltyping.screens

import android.view.KeyEvent
import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.nodes.IconButtonSecure
import com.wellaren.animaltyping.nodes.MultiLocStrWithFrame
import com.wellaren.animaltyping.nodes.StringButton
import com.wellaren.animaltyping.nodes.TitleBloc
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.maths.containsFlag
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.printerror

/**
 * Only defined for current lesson.
 */
class ResetCurrentLessonData(private val root: AppRoot): Screen(root), Escapable, KeyResponder {

    companion object {
        /**
         * Takes the root as a parameter so the button lambdas, which receive it as `it`, and
         * keyDown can share it. The scores are cleared for `lessonId` before the ghost times are
         * reloaded.
         */
        private fun clearCurrentLessonData(root: AppRoot) {
            val lesson = root.lesson
            if (lesson == null) {
                printerror("No active lesson.")
                root.changeActiveScreenToNewOfClass(MainMenu::class.java)
                return
            }
            lesson.scores.clearDataOf(lesson.lessonId)
            lesson.reloadGhostsTimes()
            root.changeActiveScreen(PauseWithOptions(root, lesson))
        }

        private fun justGoBackToPause(root: AppRoot) {
            val lesson = root.lesson
            if (lesson == null) {
                printerror("No active lesson.")
                root.changeActiveScreenToNewOfClass(MainMenu::class.java)
                return
            }
            root.changeActiveScreen(PauseWithOptions(root, lesson))
        }
    }

    /**
     * Kept as a field only so escapeAction can trigger the same action as clicking Cancel.
     */
    private val cancel: Button

    init {
        TitleBloc(this)
        val bloc = Node(this, 0f, 0f, 6f, 5.5f, 10f)
        MultiLocStrWithFrame(bloc,
                intArrayOf(R.string.to_reset_this_lesson_1, R.string.to_reset_all_lessons_2),
                0f, 1.5f, 0.4f,
                10f, 5.95f,
                Cst.errorFrameId)

        // With holdTime 2f, a quick tap does not erase anything; the button has to be held.
        IconButtonSecure(bloc, Icon.Garbage, root,
                doAction = { clearCurrentLessonData(it)},
                x=0.0f, y=-0.2f, height=0.8f, lambda = 8f, holdTime = 2f)

        cancel = StringButton(bloc, root, locStrId = R.string.cancel,
            doAction = { justGoBackToPause(it) },
            0.0f, -1.5f, 6f, 0.75f, 8f)
    }

    override fun escapeAction() {
        cancel.action()
    }

    /**
     * This shortcut calls the clear directly, skipping the hold delay required by the garbage
     * button.
     */
    override fun keyDown(key: KeyboardInput) {
        // Ctrl + Backspace.
        if (containsFlag(key.keymod, KeyEvent.META_CTRL_ON) && key.scancode == 14)
            clearCurrentLessonData(root)
    }

    override fun keyUp(key: KeyboardInput) {}

    override fun modifiersChangedTo(newModifiers: Int) {}
}
