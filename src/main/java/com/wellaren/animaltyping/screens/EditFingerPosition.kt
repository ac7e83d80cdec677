/*
 * Screen where the user picks which finger types each on-screen key, changes the finger zone
 * layout and the key color scheme, and then saves or discards the result. Tapping a color button
 * selects a finger: the frame moves under it and the hands emphasize it. Tapping the selected
 * button again moves that finger to its next color. Pressing a virtual key assigns the selected
 * finger to that key. All edits go straight into root.keyboardStruct; OK (or Enter) saves them to
 * prefs, Cancel (or Escape) re-syncs them from prefs, and both open OptionsKeyboard.
 */
package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.addIcon
import com.wellaren.animaltyping.keyboard.Keyboard
import com.wellaren.animaltyping.keyboard.KeyboardButton
import com.wellaren.animaltyping.nodes.IconButton
import com.wellaren.animaltyping.setToIcon
import com.wellaren.animaltyping.user.Option
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.graph.addColorDisk
import com.wellaren.coqlib.maths.Digits
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Enterable
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.TiledSurface
import com.wellaren.coqlib.nodes.addFrameAndString

class EditFingerPosition(root: AppRoot) : Screen(root), KeyResponder, Escapable, Enterable {

    private val fingerArrButton: ChangeFingerArr
    private val keyboard: Keyboard
    private val cancel: CancelAndGoToOptions
    private val confirm: SaveAndGoToOptions
    private val colorButtons: Array<ColorChoiceButton>

    /**
     * Highlight frame for the selected color button; only its x is moved, and its y of 0.25
     * matches the buttons' row.
     */
    private var selectedFrame: TiledSurface
    /**
     * Finger whose id keyDown writes onto a pressed key.
     */
    private lateinit var selectedColorButton : ColorChoiceButton

    init {
        addFlags(4096L)
        val ks = root.keyboardStruct
        val upperCased = root.containsOption(Option.keyboardUpperCase)
        // Built on the shared root.keyboardStruct, so edits made here reach the app's keyboard
        // state before any save.
        keyboard = Keyboard(this, ks, root.ctx, this, upperCased, false, true)
        keyboard.setFingerIdAndColor()
        keyboard.addHands()
        if(root.containsOption(Option.dottedVowels)) keyboard.setVowelsAsDotted(true)

        cancel = CancelAndGoToOptions(this, root, 0.2f)
        confirm = SaveAndGoToOptions(this, root, 0.2f)
        fingerArrButton = ChangeFingerArr(this, keyboard, -0.4f,0.65f, 0.25f, 14f)
        ChangeFingerColors(this, keyboard, 0f, 0.65f, 0.25f, 14f)
        HelpMain.getGoToHelpButton(this, root, "keyboard_arr", EditFingerPosition::class.java, 0.4f, 0.65f, 0.25f, 12f)
        if(Language.currentIs(Language.Korean)) IconButton(this, Icon.Dotted_vowel, root, { it.toggleOption(Option.dottedVowels); keyboard.setVowelsAsDotted(it.containsOption(Option.dottedVowels)) }, 0.4f, 0.65f, 0.25f, 0f)
        // Finger ids 4 and 5 get no color button.
        val fingers_id = intArrayOf(0, 1, 2, 3, 6,7,8,9)
        // Each button's x comes from its finger id: -0.9 + 0.2 * id, so id 0 sits at -0.9, id 3 at
        // -0.3 and id 6 at 0.3, leaving a gap where ids 4 and 5 would be.
        colorButtons = Array(8){
            ColorChoiceButton(this, keyboard, fingers_id[it], -0.9f+0.2f*fingers_id[it], 0.25f, 0.17f)
        }
        // Must exist before setSelectedButton below, which moves it.
        selectedFrame = TiledSurface(this, R.drawable.key_select,0f,0.25f, 0.172f, 20f)
        selectedColorButton = colorButtons.first()
        // Starts with finger 0 selected, so the frame and hand emphasis are correct from the first
        // frame.
        setSelectedButton(selectedColorButton)
    }

    override fun escapeAction() {
        cancel.action()
    }

    override fun enterAction() {
        confirm.action()
    }

    override fun keyDown(key: KeyboardInput) {
        // Only on-screen key presses are taken; physical keystrokes and non-KeyboardButton inputs
        // are ignored.
        if(!key.isVirtual) return
        val btn = (key as? KeyboardButton) ?: return
        // Keys with a code of 51 or higher keep their finger.
        if(btn.mykeycode>= 51) return
        val fingerId = selectedColorButton.fingerId
        // Updates the stored mapping first; the zone icon is then re-read from ks.fingerZone after
        // this edit.
        keyboard.ks.editMKCtoFingerId(btn.mykeycode, fingerId)
        fingerArrButton.setIcon()
        // Only the pressed key is updated by hand here, instead of recomputing every key with
        // setFingerIdAndColor.
        btn.fingerId = fingerId
        btn.color = keyboard.ks.getFingerColor(fingerId)
        keyboard.hands?.setDefPos(true)
    }
    override fun keyUp(key: KeyboardInput) {}

    override fun modifiersChangedTo(newModifiers: Int) {
        keyboard.setToModifier(newModifiers)
    }


    private fun checkColorButtons(){
        colorButtons.forEach { it.updateColor() }
    }
    private fun setSelectedButton(newSelected: ColorChoiceButton){
        selectedColorButton = newSelected
        // Only the x follows the new button, because every color button shares the same y.
        selectedFrame.x.setPos(newSelected.x.realPos)
        keyboard.hands?.justEmphFinger(newSelected.fingerId)
    }

    private class ChangeFingerArr(refNode: Node, private val keyboard: Keyboard, x: Float, y: Float, height: Float, lambda: Float) :
        Button(refNode, x, y, height, lambda, 524288L) {

        init {
            addColorDisk(0f, 0f, height, DiskColor.Yellow)
        }
        private val icon = TiledSurface(this, R.drawable.icons, 0f, 0f, height)
        private val numberNode = TiledSurface(this, R.drawable.digits, height * 0.25f, height * -0.2f, height * 0.5f)
        init {
            setIcon()
        }

        override fun action() {
            // Moves to the next finger zone; the null second argument is passed through unchanged.
            keyboard.ks.setFingerZone(keyboard.ks.fingerZone.getNext(), null)
            // Each key's finger id and color must be recomputed for the new zone before the hands
            // are repositioned.
            keyboard.setFingerIdAndColor()
            keyboard.hands?.setDefPos(true)
            setIcon()
        }

        fun setIcon(){
            val newIcon = keyboard.ks.fingerZone
            icon.setToIcon(newIcon.icon)
            val number = newIcon.number
            // With no number for the zone, the Space digit tile is shown, which leaves the badge
            // blank.
            numberNode.updateTile(number ?: Digits.Space.ordinal, 0)
        }
    }

    private class ChangeFingerColors(private val editFing: EditFingerPosition, private val keyboard: Keyboard, x: Float, y: Float, height: Float, lambda: Float) :
        Button(editFing, x, y, height, lambda, 524288L) {

        init {
            addColorDisk(0f, 0f, height, DiskColor.Yellow)
        }

        private val icon = addIcon(0f, 0f, height, Icon.Key_colors)

        override fun action() {
            keyboard.ks.setFingerColor(keyboard.ks.fingerColor.getNext(), null)
            keyboard.setColor()
            // Refreshes the eight color swatches so they match the new scheme already applied to
            // the keys.
            editFing.checkColorButtons()
        }
    }

    private class ColorChoiceButton(private val editFing: EditFingerPosition, private val keyboard: Keyboard, val fingerId: Int, x: Float, y: Float, height: Float) :
        Button(editFing, x, y, height) {

        private val surf = TiledSurface(this, R.drawable.key10, 0f, 0f, height)
        init {
            surf.piu.setColor(keyboard.ks.getFingerColor(fingerId))
        }

        override fun action() {
            // A first tap only selects this finger; a tap on the already-selected button cycles
            // its color instead.
            if(editFing.selectedColorButton !== this){
                editFing.setSelectedButton(this)
            }else{
                keyboard.ks.editFingerIdToNextColor(fingerId)
                keyboard.setColor()
                updateColor()
            }
        }

        fun updateColor(){
            surf.piu.setColor(keyboard.ks.getFingerColor(fingerId))
        }

    }

    private class CancelAndGoToOptions(ref: Node, private val root: AppRoot, height: Float) : Button(ref, 0f, 0f, height, 10f, 7012352L) {
        init{
            width.set(height*10f)
            addFrameAndString(Cst.buttonFrameId, R.string.cancel)
        }
        override fun action() {
            // Reloads finger data from prefs, which discards every unsaved edit made on this
            // screen.
            root.keyboardStruct.syncFingerWith(root.prefs)
            root.changeActiveScreenToNewOfClass(OptionsKeyboard::class.java)
        }
    }

    private class SaveAndGoToOptions(ref: Node, private val root: AppRoot, height: Float) : Button(ref, 0f, 0f, height, 10f, 5931008L) {
        init{
            width.set(height*10f)
            addFrameAndString(Cst.buttonFrameId, R.string.ok)
        }
        override fun action() {
            // Writes the zone and colors to prefs so they outlast the screen.
            root.keyboardStruct.saveFingerZoneAndColorToPrefs(root.prefs)
            root.changeActiveScreenToNewOfClass(OptionsKeyboard::class.java)
        }
    }

}
