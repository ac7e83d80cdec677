/*
 * Shows the goal, mean and best scores and a history plot for one lesson of a scores' set. The
 * arrow buttons or arrow keys step through that set's lessons, and the play button starts the
 * selected lesson. `lessonId` and `currentIsActive` are the shared state. increment wraps the id,
 * refreshes the active flag, recolours the play disk and asks ResultsBloc to rebuild from
 * `rd.scores` and `rd.lessonId`. Playing an inactive lesson only plays a piano sound.
 */
package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.SmallIcon
import com.wellaren.animaltyping.addIcon
import com.wellaren.animaltyping.addSmallIcon
import com.wellaren.animaltyping.animal.AnimalKind
import com.wellaren.animaltyping.nodes.Plot
import com.wellaren.animaltyping.user.Scores
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.SoundManager
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.graph.addColorDisk
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.Frame
import com.wellaren.coqlib.nodes.Framing
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.NumberNode
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.StringSurface
import com.wellaren.coqlib.nodes.TiledSurface
import com.wellaren.coqlib.nodes.openAndShowBranch
import com.wellaren.coqlib.nodes.tryToAddFrame

/** Displays the results of a lesson of a set; allows to browse the lessons
 * of the set and to play the selected one.
 */
class ResultsDisplay(private val root: AppRoot,
                     val scores: Scores, // (only) its set is shown, not its current lesson.
                     var lessonId: Int) : Screen(root), Escapable, KeyResponder {

    /**
     * Yellow disk with a next or previous icon; a click calls increment with its direction.
     */
    private class ShowNextPrevLesson(refNode: Node, private val rd: ResultsDisplay, private val next: Boolean,
                                     x: Float, y: Float, height: Float, lambda: Float)
        : Button(refNode, x, y, height, lambda, 1L shl 19) {

        init { addColorDisk(this, 0f, 0f, height, DiskColor.Yellow)
               addIcon(0f, 0f, height, if (next) Icon.Next else Icon.Previous)
        }

        override fun action() = rd.increment(next)
    }

    /**
     * Cached so playCurrentLesson can refuse an inactive lesson without querying the set again.
     */
    private var currentIsActive = false // modified when incremeted.

    /**
     * floorMod keeps the id in 0 until set.size - 1, wrapping in both directions. For example,
     * with 5 lessons, going down from 0 gives floorMod(-1, 5) = 4, and going up from 4 gives 0.
     */
    fun increment(up: Boolean) {
        lessonId = Math.floorMod(lessonId + (if (up) 1 else -1), scores.set.size)
        currentIsActive = scores.set.getIsActive(lessonId)
        play.setActive(currentIsActive)
        results.update()
    }

    /**
     * The disk is kept in a field so setActive can swap its tile between yellow and gray by
     * DiskColor ordinal.
     */
    private class StartCurrentLesson(refNode: Node, private val rd: ResultsDisplay, x: Float, y: Float, height: Float, lambda: Float)
        : Button(refNode, x, y, height, lambda, 1L shl 19) {

        private val disk = addColorDisk(this, 0f, 0f, height, DiskColor.Yellow)

        init { addIcon(0f, 0f, height, Icon.Play) }

        override fun action() = rd.playCurrentLesson()

        fun setActive(isActive: Boolean) = disk.updateTile((if (isActive) DiskColor.Yellow else DiskColor.Gray).ordinal, 0)
    }

    /**
     * The selected lesson may differ from the lesson currently loaded. The set manager is pointed
     * at this set and id before the load is attempted.
     */
    fun playCurrentLesson() {
        if (!currentIsActive) {
            SoundManager.playWithResId(Cst.pianoId)
            return
        } else {
            // Note: selected lesson != current lesson.
            root.setManager.setToLessonSetAndLessonId(scores.set, lessonId, root.prefs)

            root.tryToLoadLessonAndGoBackScreen(false)
        }
    }

    /**
     * Assigned in the init block below; ResultsBloc must be built before any call to increment.
     */
    private val results: ResultsBloc
    private val previous: ShowNextPrevLesson
    private val play: StartCurrentLesson
    private val next: ShowNextPrevLesson
    private val goToSelectLesson: MainMenu.GoToSelectLessonOfSet

    private class ResultsBloc(private val rd: ResultsDisplay, x: Float, y: Float, width: Float, height: Float)
        : Node(rd, x, y, width, height) {

        private val setName : StringSurface
        private val lessonName : StringSurface
        private val goalNumber: NumberNode
        private val averageNumber: NumberNode
        private val bestAnimal : TiledSurface
        private val bestNumber: NumberNode
        /**
         * Replaced on each update. The previous plot is disconnected first so that only one plot
         * is ever attached.
         */
        private var plot: Plot? = null

        init {
            Frame(this, Framing.center, 0.4f, Cst.textFrameId).update(width, height, true)
            val left = -width/2
            val top = height/2f
            setName = StringSurface(this, Texture.getConstantString("Set"), left+0.2f, top-0.25f, 0.26f, flags = 1L shl 21, ceiledWidth = width-0.25f)
            lessonName = StringSurface(this, Texture.getConstantString("Lesson"), left+0.4f, top-0.58f, 0.31f, flags = 1L shl 21, ceiledWidth = width-0.4f)
            // Bottom strip split into three columns centred at -c1, 0 and c1. With a width of 6,
            // c1 = 2 and the columns sit at x = -2, 0 and 2.
            val scoreBlc = Node(this, 0f, -height/2f + 0.6f, width, 1f); scoreBlc.tryToAddFrame()
            val c1 = width/3f
            StringSurface(scoreBlc, R.string.goal_score, -c1, 0.3f, 0.25f)
            StringSurface(scoreBlc, R.string.three_stars, -c1, 0.08f, 0.17f)
            scoreBlc.addSmallIcon(-c1 + 0.25f, -0.25f, 0.3f, SmallIcon.ThreeStars)
            goalNumber = NumberNode(scoreBlc, 0, -c1 - 0.1f, -0.25f, 0.35f)
            StringSurface(scoreBlc, R.string.mean_score, 0f, 0.22f, 0.25f)
            averageNumber = NumberNode(scoreBlc, 0, 0f, -0.25f, 0.35f)
            StringSurface(scoreBlc, R.string.bestscore, c1, 0.22f, 0.25f)
            scoreBlc.addSmallIcon(c1+0.25f, -0.25f, 0.35f, SmallIcon.HighScore)
            bestAnimal = TiledSurface(scoreBlc,
                R.drawable.animals_small, c1+0.52f, -0.25f, 0.35f, 0f, AnimalKind.grayAnimalId)
            bestNumber = NumberNode(scoreBlc, 0, c1-0.15f, -0.25f, 0.35f)

            update()
        }

        /**
         * Call this method also when incrementing/decrementing the lesson.
         */
        fun update() {
            // Fetch data from the bloc's scores & needed lesson :
            val ld = rd.scores
            val set = rd.scores.set
            val lessonId = rd.lessonId

            // The old plot is removed before the early return below, so a lesson without history
            // shows no plot instead of the previous lesson's plot.
            plot?.disconnect()

            setName.updateTextureToConstantString(set.displayName); setName.open()
            lessonName.updateTextureToConstantString(set.getName(lessonId))
            lessonName.open()

            val goal = ld.goalOf(lessonId)
            goalNumber.update(goal)
            averageNumber.update(ld.meanWpmOf(lessonId))

            val bestSpeed = ld.bestWpmOf(lessonId)
            // The best speed picks an animal, with the kid setting of the set taken into account;
            // its ordinal selects the tile.
            val animal = AnimalKind.animalWithSpeed(bestSpeed, set.asKid)
            bestNumber.update(bestSpeed)
            bestAnimal.updateTile(animal.ordinal, 0)

            val (speedRecords, wpmValues, accValues) = ld.getHistoryOf(lessonId)
            // With an empty history, the numbers above are still updated but no plot is drawn.
            if (speedRecords.isEmpty()) { return }
            // Plot x-values are the attempt numbers: three records give 1, 2 and 3.
            val bNumbers = (1..speedRecords.size).map { it.toFloat() }

            // Margins that leave space above and below the plot. If height.realPos is 6.5, then t1
            // = 6.5 - 0.75 - 1.1 = 4.65 and top = (4.65 - 6.5) / 2 + 1.1 = 0.175.
            val bb = 0.75f
            val hb = 1.1f
            val t0 = hb; val t1 = height.realPos-bb-t0
            val top = (t1-height.realPos)/2f + t0
            val right = width.realPos
            val p = Plot(this, bNumbers, speedRecords, wpmValues, accValues, goal.toFloat(), ld.platinumWpmOf(lessonId).toFloat(), set.asKid, 0f, top, right, t1)
            plot = p; p.openAndShowBranch()
        }
    }

    init {
        // Must be set before play.setActive below, so that the initial disk colour matches the
        // lesson.
        currentIsActive = scores.set.getIsActive(lessonId)

        results = ResultsBloc(this, x=0f, y=0f, width=6f, height=6.5f)
        val bloc = Node(this, 0f, 0f, 5.4f, 5.4f)
        // Created without a parent, then moved into the framed statsBloc.
        val stats = ResultsLessonEnded.KeyboardKeyStats(null, root, 5f, 2.7f, false)
        val statsBloc = Node(bloc, 0f, 1.15f, 5f, 2.7f)
        Frame(statsBloc, Framing.center, 0.2f, Cst.textFrameId).update(5.3f, 2.7f, true)
        stats.simpleMoveToParent(statsBloc, false)

        previous = ShowNextPrevLesson(bloc, this, false, -1.2f, -0.9f, height=1f, lambda = 14f)
        play = StartCurrentLesson(bloc, this, 0f, -0.9f, height = 1.1f, lambda = 12f)
        play.setActive(currentIsActive)
        next = ShowNextPrevLesson(bloc, this, true, 1.2f, -0.9f, height=1f, lambda=10f)

        // Kept so escapeAction can go back to lesson selection for the same scores.
        goToSelectLesson = MainMenu.GoToSelectLessonOfSet(bloc, root, scores, 0f, -2f, 3.5f, 0.7f, 8f)
    }

    companion object {
        private val ht = 0.75f // see ResultBloc.update()
        private val hb = 1.1f
    }

    override fun escapeAction() {
        goToSelectLesson.action()
    }

    override fun keyDown(key: KeyboardInput) {
        // Any other scancode is ignored.
        when(key.scancode) {
            108, 106 -> increment(true) // Down or right arrow.
            103, 105 -> increment(false) // Up or left arrow.
        }
    }

    override fun keyUp(key: KeyboardInput) {}

    override fun modifiersChangedTo(newModifiers: Int) {}
}
