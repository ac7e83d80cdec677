/*
 * Builds the sound options screen, where the player sets four volume levels and leaves through a
 * back button or a main-menu button. Each SoundSlider starts at the current SoundManager volume,
 * mapped through a quadratic curve to a slider position. When a slider moves, it sets the new
 * volume, saves every volume into prefs and plays a sample of that sound type. The slider rows sit
 * inside the icon block, and the escape key does the same as the back button.
 */
package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.addIcon
import com.wellaren.animaltyping.nodes.GoBack
import com.wellaren.animaltyping.nodes.GoToMainMenu
import com.wellaren.animaltyping.nodes.StringAndButton
import com.wellaren.animaltyping.nodes.TitleBloc
import com.wellaren.animaltyping.user.Prefs
import com.wellaren.coqlib.SoundManager
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.SliderButton
import com.wellaren.coqlib.nodes.alignTheChildren
import com.wellaren.coqlib.printerror
import kotlin.math.sqrt

class OptionsSounds(root: AppRoot): Screen(root), Escapable {
    companion object {
        private const val bloc_width = 5.5f
        private const val box_height = 0.5f
        /**
         * Solves 3s² + s − 4v = 0 for its positive root s. For volume 0.3125, sqrt(1 + 15) = 4 and
         * (4 − 1) / 6 = 0.5.
         */
        private fun getSliderValFromVolume(volume: Float) : Float {
            // Inverse of volume = slVal * (3 * slVal + 1) / 4
            return (sqrt(1.0f + 48.0f * volume) - 1.0f) / 6.0f
        }
        private fun getVolumeFromSliderVal(slVal: Float) : Float {
            // Slider 0 gives 0, slider 0.5 gives 0.3125 and slider 1 gives 1, so the lower half of
            // the slider gives finer control over quiet volumes.
            return slVal * (slVal * 3.0f + 1.0f) / 4.0f
        }
    }

    // Private classes -------------------------------------------------------------------------------------------------
    private class SpeechRateSlider(private val prefs: Prefs) : SliderButton(
                null,
                SoundManager.rate,
                true,
                0f, 0f,
                box_height, 2.0f) {
        /**
         * Applies the new rate right away and stores it in prefs as well.
         */
        override fun action() {
            SoundManager.rate = value
            prefs.speechRate = value
        }
    }

    private class SoundSlider(private val volumeId : Int, private val prefs: Prefs) : SliderButton(
            null,
            getSliderValFromVolume(SoundManager.getVolume(volumeId)),
            true,
            0f, 0f,
            box_height, 2.0f) {
        override fun action() {
            // Converts the slider position back through the same curve that set its starting
            // position, so the value round-trips.
            val volume = getVolumeFromSliderVal(value)
            SoundManager.setVolume(volume, volumeId)
            // Saves the full volume set rather than one entry, so prefs always match every
            // SoundManager volume.
            prefs.soundVolumes = SoundManager.getAllVolumes()
            // Plays a sample so the player hears the new level. An unknown id only logs an error,
            // after the volume has already been set.
            when (volumeId) {
                Cst.volumeIdAnimal -> SoundManager.playWithResId(R.raw.an6a)
                Cst.volumeIdError -> SoundManager.playWithResId(com.wellaren.animaltyping.lite.R.raw.duck_error, volume = 0.6f)
                Cst.volumeIdTyping -> SoundManager.playWithResId(com.wellaren.animaltyping.lite.R.raw.type_writter)
                Cst.volumeIdMisc -> SoundManager.playWithResId(R.raw.garage_band_yeah)
                else -> printerror("Undefined volumeId $volumeId.")
            }
        }
    }

    /**
     * Kept as a field so that escapeAction can reuse its navigation.
     */
    private val goBack: Button

    init {
        TitleBloc(this)

        // Sounds Icons
        val iconsBloc = Node(this, 0f, 0f, bloc_width, 5.4f, 10f)
        val iconSize = 0.8f
        iconsBloc.addIcon(-1.5f, 2.3f, iconSize, Icon.SoundOn)
        iconsBloc.addIcon(2.0f, 2.3f, iconSize, Icon.SoundOn)

        // Boxes & Sliders
        val slidersBloc = Node(iconsBloc, 0f, 0f, bloc_width, 1f, 10f, 524288L)
        val prefs = root.prefs
        StringAndButton(slidersBloc, R.string.volume_error, SoundSlider(Cst.volumeIdError, prefs))
        StringAndButton(slidersBloc, R.string.volume_animal, SoundSlider(Cst.volumeIdAnimal, prefs))
        StringAndButton(slidersBloc, R.string.volume_typing, SoundSlider(Cst.volumeIdTyping, prefs))
        StringAndButton(slidersBloc, R.string.volume_misc, SoundSlider(Cst.volumeIdMisc, prefs))

        // Stacks the four rows with a spacing of 0.5 + 0.8 = 1.3.
        slidersBloc.alignTheChildren(1, spacingRef = box_height + 0.8f)

        goBack = GoBack(iconsBloc, root, OptionsMain::class.java, -1.5f, -2.3f, box_height, 10.0f)
        GoToMainMenu(iconsBloc, root, 0.5f, -2.3f, 0.75f, 8f, 3f)
    }

    /**
     * Escape goes back to OptionsMain, just like pressing the back button.
     */
    override fun escapeAction() {
        goBack.action()
    }
}
