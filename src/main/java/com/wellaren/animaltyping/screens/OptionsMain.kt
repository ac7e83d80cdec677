/*
 * Builds the options screen: a title, a scrolling menu of labelled rows inside a centred
 * container, a button back to the main menu and a swipe hint icon. Each row pairs a string
 * resource with a control that either opens another options screen or flips a stored preference.
 * Escape runs the back button's action, and key presses scroll the menu. Two pairs of private
 * buttons share state: each switch writes the preference, sets fields on its partner button and
 * then calls that button's refresh method, so the button's display follows the switch.
 */
package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.Icon2
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.addIcon
import com.wellaren.animaltyping.addIcon2
import com.wellaren.animaltyping.addSmallAnimal
import com.wellaren.animaltyping.animal.AnimalKind
import com.wellaren.animaltyping.nodes.GoToMainMenu
import com.wellaren.animaltyping.nodes.IconButton
import com.wellaren.animaltyping.nodes.OptionSwitch
import com.wellaren.animaltyping.nodes.OptionSwitchShowHide
import com.wellaren.animaltyping.nodes.StringAndButton
import com.wellaren.animaltyping.nodes.TitleBloc
import com.wellaren.animaltyping.user.Option
import com.wellaren.animaltyping.user.Prefs
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.SoundManager
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.graph.addColorDisk
import com.wellaren.coqlib.graph.setToDiskColor
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.LanguageSurface
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.SlidingMenu
import com.wellaren.coqlib.nodes.StringSurface
import com.wellaren.coqlib.nodes.SwitchButton
import com.wellaren.coqlib.nodes.TiledSurface

class OptionsMain(root: AppRoot) : Screen(root), Escapable, KeyResponder {

    /**
     * Both are kept as fields because escapeAction and keyDown use them after construction.
     */
    private val slidingMenu: SlidingMenu
    private val goMenu: Button

    init {
        TitleBloc(this)

        // The menu and the back button are children of this container, so their coordinates are
        // relative to its 5.5 by 6 area.
        val centerContainer = Node(this, 0f, 0f, menuWidth, blocHeight, 10f)

        slidingMenu = SlidingMenu(centerContainer, 6, 0f, 0.5f, menuWidth, menuHeight, 1.3f,
            524288L)

        // The y value -blocHeight / 2 + 0.5 gives -2.5, which places the button near the bottom of
        // the container.
        goMenu = GoToMainMenu(centerContainer, root, 0f, -blocHeight / 2f + 0.5f, boxHeight, 8f, 3f)

        // The swipe hint sits at x 2.25, on the same row as the back button.
        centerContainer.addIcon2(3f - 0.75f, -blocHeight / 2f + 0.5f, boxHeight, Icon2.SwipeOneFinger)

        // Every row gets 96% of the menu's item width and the same value of 1 for its last
        // argument.
        val the96 = slidingMenu.itemRelativeWidth * 0.96f
        val the1 = 1f

        slidingMenu.addItem(StringAndButton(null, R.string.volume,
                IconButton(null, Icon.SoundOn, root, { it.changeActiveScreenToNewOfClass(OptionsSounds::class.java) },
                        0f, 0f, 1f, 0f),
                null, null, the96,
                null, the1))

        slidingMenu.addItem(StringAndButton(null, R.string.language,
                GoToSelectLanguage(root, the1),
                null, null, the96,
                null, the1))

        slidingMenu.addItem(StringAndButton(null, R.string.keyboard,
                IconButton(null, Icon.Keyboard, root, { it.changeActiveScreenToNewOfClass(OptionsKeyboard::class.java) },
                        0f, 0f, 1f, 0f),
                null, null, the96,
                null, the1))

        // The text row's icon depends on the current language, and any language not listed falls
        // back to the roman fonts icon.
        val iconId: Icon = when (Language.current) {
            Language.Japanese -> Icon.KanaRoma
            Language.ChineseSimpl, Language.ChineseTrad -> Icon.HanziPinyin
            Language.Korean -> Icon.FontsKorean
            else -> Icon.FontsRoman
        }

        slidingMenu.addItem(StringAndButton(null, R.string.text,
                IconButton(null, iconId, root, { it.changeActiveScreenToNewOfClass(OptionsText::class.java) },
                        0f, 0f, 1f, 0f),
                null, null, the96,
                null, the1))

        // Unlike the other navigation rows, this one builds its target screen directly because
        // SelectLessonSets takes constructor arguments.
        slidingMenu.addItem(StringAndButton(null, R.string.lessons_sets,
                IconButton(null, Icon.LessonsSet, root, { it.changeActiveScreen(SelectLessonSets(root, null)) },
                        0f, 0f, 1f, 0f),
                null, null, the96,
                null, the1))

        slidingMenu.addItem(StringAndButton(null, R.string.less_distractions,
                OptionSwitch(null, root, Option.lessDistractions, 0f, 0f, 1f),
                null, null, the96,
                null, the1))

        // Only this row passes an extra string resource, lessons_kids_only, as its third argument.
        slidingMenu.addItem(StringAndButton(null, R.string.easy_mode,
                OptionSwitch(null, root, Option.easyKidMode, 0f, 0f, 1f),
                R.string.lessons_kids_only, null, the96,
                null, the1))

        // The toggle must exist before the switch because the switch holds it and updates it. The
        // row receives both objects.
        val toggleAnimalDisplayed = ToggleAnimalDisplayed(root, 1f)
        val animalDisplayedSwitch = AnimalDisplayedSwitch(toggleAnimalDisplayed, root, 1f)
        slidingMenu.addItem(StringAndButton(null, R.string.animal_displayed,
                animalDisplayedSwitch,
                null, toggleAnimalDisplayed, the96,
                null, the1))

        slidingMenu.addItem(StringAndButton(null, R.string.background,
                ChangeTheme(root),
                null, null, the96,
                null, the1))

        // The same surface is passed to the switch and to the row, so both refer to one instance.
        val navButtonsSurface = TiledSurface(null, R.drawable.icons2, 0f, 0f, 1f, 0f, Icon2.NavButtons.ordinal)
        slidingMenu.addItem(StringAndButton(null, R.string.show_ingame_nav,
                OptionSwitchShowHide(null, root, navButtonsSurface, Option.hideInGameNav, 0f, 0f, 1f, true),
                null, navButtonsSurface, the96,
                null, the1))

        // The session-length button and its switch share root.prefs, and the switch also refreshes
        // this button.
        val toggleSessionTime = ToggleSessionTime(root.prefs)
        slidingMenu.addItem(StringAndButton(null, R.string.timed_session,
                SessionTimeSwitch(toggleSessionTime, root.prefs),
                null, toggleSessionTime, the96,
                null, the1))

        slidingMenu.addItem(StringAndButton(null, R.string.autologout,
                OptionSwitch(null, root, Option.dontAutoLogOut, 0f, 0f, 1f, true),
                null, null, the96,
                null, the1))

        slidingMenu.addItem(StringAndButton(null, R.string.reset_lessons_data,
                IconButton(null, Icon.Garbage, root, { it.changeActiveScreenToNewOfClass(ResetAllLessonsData::class.java) },
                        0f, 0f, 1f, 0f),
                null, null, the96,
                null, the1))
    }

    /**
     * Pressing escape does exactly what tapping the main-menu button does.
     */
    override fun escapeAction() {
        goMenu.action()
    }

    /**
     * Key presses only scroll the menu. Key releases and modifier changes are ignored.
     */
    override fun keyDown(key: KeyboardInput) {
        slidingMenu.scroll(key)
    }

    override fun keyUp(key: KeyboardInput) {}

    override fun modifiersChangedTo(newModifiers: Int) {}

    /**
     * Shows a yellow disk with the language icon, a flag surface and a caption. The caption is
     * "auto" when prefs hold no language and "selected" otherwise.
     */
    private class GoToSelectLanguage(private val root: AppRoot, height: Float): Button(null, 0f, 0f, height) {

        init {
            addColorDisk(0f, 0f, height, DiskColor.Yellow)
            addIcon(0f, 0f, height, Icon.SelectLanguage)

            FramedString(this, Cst.textGrayFrameId, Texture.getLocalizedString(
                    if (root.prefs.language == null) R.string.auto else R.string.selected),
                    0f, - height * 0.35f, height * 1.5f, height * 0.3f)

            LanguageSurface(this, Cst.languageFlagsId, height * 0.25f, height * 0.25f, height * 0.5f)
        }

        override fun action() {
            root.changeActiveScreenToNewOfClass(SelectLanguage::class.java)
        }
    }

    /**
     * Each tap moves prefs to the next theme, applies it to the root and recolours the disk to
     * match.
     */
    private class ChangeTheme(private val root: AppRoot): Button(null, 0f, 0f, 1f) {
        private val disk: TiledSurface

        init {
            disk = addColorDisk(0f, 0f, 1f, root.prefs.theme.getDiskColor())
        }

        override fun action() {
            val theme = root.prefs.setToNextTheme()
            root.setToTheme(theme)
            // The disk colour is read back from prefs.theme, and its ordinal is used as the tile
            // index.
            val diskColor = root.prefs.theme.getDiskColor()
            disk.updateTile(diskColor.ordinal, 0)
        }
    }

    /**
     * Shows a gray, dimmed symbol while timed sessions are off, and a green disk with the minutes
     * while they are on.
     */
    private class ToggleSessionTime(private val prefs: Prefs) : Button(null, 0f, 0f, 1f) {
        private val disk: TiledSurface
        private val strSurf: StringSurface

        init {
            width.set(1.2f)

            disk = addColorDisk(0f, 0f, 1f, DiskColor.Gray)
            disk.addFlags(128L)
            disk.width.set(1.2f)

            val mutableString = Texture.getNewMutableString()
            strSurf = StringSurface(this, mutableString, 0f, 0f, 0.65f, 0f, 128L)
            strSurf.width.set(1f)

            setSurfaces(prefs.sessionTime)
        }

        // Cycles the session length: +5 min below 30, +10 min below 60, then back to 10.
        override fun action() {
            // A null session time means timed sessions are off. Tapping then does nothing, so the
            // switch has to turn them on first.
            val st = prefs.sessionTime
            if (st != null) {
                // Starting from 25 the cycle is 30, 40, 50, 60, then back to 10, then 15. Negative
                // values also reset to 10.
                val newSt = if (st in 0..29)
                    st + 5
                else if (st in 30..59)
                    st + 10
                else 10

                // The new value is saved before the display is refreshed.
                prefs.sessionTime = newSt

                setSurfaces(newSt)
            }
        }

        /**
         * This method is public because SessionTimeSwitch calls it after changing prefs.
         */
        fun setSurfaces(st: Int?) {
            if (st == null) {
                disk.setToDiskColor(DiskColor.Gray)

                strSurf.updateAsMutableString("\u23F1")
                // Index 3 of the colour is its alpha, so 0.4 dims the symbol. The other branch
                // sets it back to 1.
                strSurf.piu.color[3] = 0.4f
            }
            else {
                // The unit string is chosen by the current language: one string for Japanese and
                // Chinese, another for Korean, and "min" for every other language.
                val unit = when (Language.current) {
                    Language.Japanese, Language.ChineseTrad, Language.ChineseSimpl -> "\u5206"
                    Language.Korean -> "\uBD84"
                    else -> "min"
                }

                disk.setToDiskColor(DiskColor.Green)
                // The label is the number, a separator and the unit, so a value of 20 in English
                // shows 20 followed by min.
                strSurf.updateAsMutableString("$st\u2009$unit")
                strSurf.piu.color[3] = 1f
            }
        }
    }

    /**
     * The switch starts on when a session time is stored. Its action stores 20 minutes when isOn
     * is true and null when it is false, then refreshes the session-length button.
     */
    private class SessionTimeSwitch(private val toggleSessionTime: ToggleSessionTime, private val prefs: Prefs)
            : SwitchButton(null, prefs.sessionTime != null, 0f, 0f, 1f) {

        override fun action() {
            val st = if (isOn) 20 else null

            prefs.sessionTime = st

            toggleSessionTime.setSurfaces(st)
        }
    }

    /**
     * A null animalId means a random animal. While the animal is hidden, taps only play the piano
     * sound.
     */
    private class ToggleAnimalDisplayed(private val root: AppRoot, height: Float): Button(null, 0f, 0f, height) {
        private val disk: TiledSurface
        private val icon: TiledSurface

        var animalId: Int? = root.prefs.animalKindId
        var hiddenAnimal: Boolean = root.containsOption(Option.hideAnimal)

        init {
            disk = addColorDisk(0f, 0f, height, DiskColor.Green)
            icon = addSmallAnimal(0f, 0f, height * 0.8f, AnimalKind.randomAnimalId)

            // Passing false means construction only draws the current state and does not write
            // prefs or touch the back screen.
            setAnimal(false)
        }

        override fun action() {
            if (hiddenAnimal) {
                SoundManager.playWithResId(Cst.pianoId)
                return
            }
            else {
                // Taps cycle null, 0, 1 and so on up to lastSelectableAnimalId, then back to null,
                // because that last id falls outside 0..last-1.
                animalId = when (animalId) {
                    null -> 0
                    in 0..(AnimalKind.lastSelectableAnimalId - 1) -> animalId!! + 1
                    else -> null
                }

                setAnimal()
            }
        }

        fun setAnimal(saveInPrefs: Boolean = true) {
            if (saveInPrefs) {
                root.prefs.animalKindId = animalId

                // A null id passes null to fixToKind, so the back screen's animal is not fixed to
                // any kind.
                val animalKind = animalId?.let { AnimalKind.animalWithId(it) }
                root.backScreen.cylinder.animal.fixToKind(animalKind)
            }

            // While the animal is hidden, the button shows the gray disk and gray animal whatever
            // animalId holds.
            if (hiddenAnimal) {
                disk.updateTile(DiskColor.Gray.ordinal, 0)
                icon.updateTile(AnimalKind.grayAnimalId, 0)
            }
            else {
                disk.updateTile(DiskColor.Green.ordinal, 0)
                // With no chosen animal, the random-animal tile is shown.
                icon.updateTile(animalId ?: AnimalKind.randomAnimalId, 0)
            }
        }
    }

    private class AnimalDisplayedSwitch(private val toggleAnDipl: ToggleAnimalDisplayed,
            private val root: AppRoot, height: Float)
                : SwitchButton(null, !root.containsOption(Option.hideAnimal), 0f, 0f, height) {

        /**
         * Option.hideAnimal is set exactly when the switch is off, matching the inverted initial
         * state. Each toggle clears the chosen animal and saves null.
         */
        override fun action() {
            // The toggle's fields are set before setAnimal runs, so the gray or green state and
            // the cleared animal are both saved and drawn in the same call.
            root.setOption(Option.hideAnimal, !isOn)
            toggleAnDipl.hiddenAnimal = !isOn
            toggleAnDipl.animalId = null
            toggleAnDipl.setAnimal()
        }
    }

    companion object {
        /**
         * The menu is 5 units tall, one less than the 6-unit container, and starts at y 0.5 from
         * the container's centre.
         */
        private const val menuWidth = 5.5f
        private const val blocHeight = 6f
        private const val menuHeight = blocHeight - 1f

        private const val boxHeight = 0.65f
    }
}
