/*
 * Asks for confirmation before wiping every lesson's data for the current user. A framed warning
 * sits above a garbage button that must be held for 3 seconds, a back button to OptionsMain and a
 * main-menu button. Escape acts as back, and Ctrl with scancode 14 clears the data at once. Both
 * the button and the shortcut go through the shared clearAllLessonData.
 */
package com.wellaren.animaltyping.screens

import android.view.KeyEvent
import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.nodes.GoBack
import com.wellaren.animaltyping.nodes.GoToMainMenu
import com.wellaren.animaltyping.nodes.IconButtonSecure
import com.wellaren.animaltyping.nodes.MultiLocStrWithFrame
import com.wellaren.animaltyping.nodes.TitleBloc
import com.wellaren.animaltyping.user.Scores
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.maths.containsFlag
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen

class ResetAllLessonsData(private val root: AppRoot) : Screen(root), Escapable, KeyResponder {

    private val goBack: GoBack

    init{
        TitleBloc(this)

        val content = Node(this, 0f, 0f, 6f, 6.5f, 10f)

        MultiLocStrWithFrame(
            content, intArrayOf(R.string.to_reset_all_lessons_1, R.string.to_reset_all_lessons_2),
            0f, 1.5f, .4f, 10f,
            5.95f, Cst.errorFrameId)

        // holdTime = 3f sets how long the button must be held before clearAllLessonData runs.
        IconButtonSecure(
            content, Icon.Garbage, root, {clearAllLessonData(it)},
            0f, -0.2f, .8f, 8f, holdTime = 3f)

        goBack = GoBack(content, root, OptionsMain::class.java, -2f, -2f, .6f, 10f)

        GoToMainMenu(
            content, root, 0.5f, -2f, .6f, 8f,
            4f)
    }

    override fun escapeAction() {
        goBack.action()
    }

    override fun keyDown(key: KeyboardInput) {
        // This shortcut calls clearAllLessonData directly, without the hold that the on-screen
        // button requires.
        if (key.keymod.containsFlag(KeyEvent.META_CTRL_ON) && (key.scancode == 14)) {
            clearAllLessonData(root)
        }
    }

    override fun keyUp(key: KeyboardInput) {}
    override fun modifiersChangedTo(newModifiers: Int) {}

    companion object {
        /**
         * The scores for root.prefs.userId are cleared first, then the set manager is reloaded,
         * and only then does the screen switch to a new MainMenu instead of returning here.
         */
        fun clearAllLessonData(root: AppRoot) {
            Scores.clearAllLessonSetDataForUser(root.prefs.userId, root.ctx)
            root.reloadSetManager()
            root.changeActiveScreenToNewOfClass(MainMenu::class.java)
        }
    }
}
