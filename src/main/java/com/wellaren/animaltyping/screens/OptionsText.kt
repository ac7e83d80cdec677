/*
 * Builds the text-options screen: a sliding menu of rows, most pairing a localized label with a
 * control that writes straight into the AppRoot options or Prefs. The private classes above
 * OptionsText are those controls: two sliders that restyle a sample node as they move, a
 * visible-space glyph toggle driven by a companion switch, and per-language buttons that cycle
 * Japanese or Chinese display flags and redraw a preview. Each preview control reads the stored
 * setting while it is built, so the screen opens showing the current state. Escape and key presses
 * are routed to the back button and to menu scrolling.
 */
package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.Icon2
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.addIcon
import com.wellaren.animaltyping.addIcon2
import com.wellaren.animaltyping.nodes.GoBack
import com.wellaren.animaltyping.nodes.GoToMainMenu
import com.wellaren.animaltyping.nodes.IconButton
import com.wellaren.animaltyping.nodes.OptionSwitch
import com.wellaren.animaltyping.nodes.OptionSwitchShowHide
import com.wellaren.animaltyping.nodes.StringAndButton
import com.wellaren.animaltyping.nodes.TitleBloc
import com.wellaren.animaltyping.setToIcon2
import com.wellaren.animaltyping.text.DisplChar
import com.wellaren.animaltyping.text.addCharsTo
import com.wellaren.animaltyping.user.Option
import com.wellaren.animaltyping.user.Prefs
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.graph.addColorDisk
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.Frame
import com.wellaren.coqlib.nodes.Framing
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.SliderButton
import com.wellaren.coqlib.nodes.SlidingMenu
import com.wellaren.coqlib.nodes.StringSurface
import com.wellaren.coqlib.nodes.SwitchButton
import com.wellaren.coqlib.nodes.TiledSurface
import com.wellaren.coqlib.nodes.addFrameAndString
import com.wellaren.coqlib.nodes.hideAndTryToClose
import com.wellaren.coqlib.nodes.openAndShowBranch
import com.wellaren.coqlib.nodes.unhideAndTryToOpen

/**
 * Slider for the global character size; it starts at DisplChar.sizingFactor and is four times as
 * wide as it is high.
 */
private class CharSizeSlider(ref:Node, private val root:AppRoot, private val testNode:Node, x:Float, y:Float, height:Float):
        SliderButton(ref, DisplChar.sizingFactor, false, x, y, height, height *4){
    init{
        // Applies the stored factor once so the sample already has the right scale before any
        // drag.
        setSize()
    }
    /**
     * Sets the shared DisplChar factor first, then saves it in prefs, then rescales the sample.
     */
    override fun action(){
        DisplChar.sizingFactor = value
        root.prefs.charSizingFactor = value
        setSize()
    }
    /**
     * Scale is computed from defPos each time, not from the current scale, so moves never
     * compound: with defPos 1 and relativeStringHeight 1.2 the result is 1.2 however often it
     * runs.
     */
    fun setSize(){
        testNode.scaleX.setPos(testNode.scaleX.defPos * DisplChar.relativeStringHeight)
        testNode.scaleY.setPos(testNode.scaleY.defPos * DisplChar.relativeStringHeight)
    }
}

/**
 * Slider for character spacing; its preview is a freshly built text node placed next to a frame
 * drawn around testNode.
 */
private class CharSpacingSlider(ref:Node, private val root:AppRoot, testNode:Node, private val textHeight:Float, spacingFactor:Float, x:Float, y:Float, height:Float):
        SliderButton(ref, spacingFactor, false, x, y, height, height *4){
    /**
     * The spacing sample lives as the younger sibling of this frame, and the frame sizes itself to
     * that sibling.
     */
    private val frame = Frame(testNode, Framing.outside, 0.1f, Cst.textFrameId)
    init{
        fillTestNode()
    }
    override fun action(){
        DisplChar.setSpacing(value)
        root.prefs.charSpacingFactor = value
        fillTestNode()
    }
    private fun fillTestNode(){
        // Removes every sibling after the frame, so only one sample remains no matter how often
        // the slider moves.
        while(frame.littleBro != null){
            frame.disconnectBro(false)
        }
        // Falls back to a fixed English word when no localized string is found.
        val string =  Language.localizedStringForCurrent(R.string.spacing) ?: "Spacing"
        val textNode = Node(null, 0f, 0f, 1f, textHeight)
        string.addCharsTo(textNode, Flag2.spacedString)
        // The text is attached and opened before the frame updates, so the frame measures the new
        // sample.
        textNode.simpleMoveToBro(frame, false)
        openAndShowBranch(textNode)
        frame.updateWithLittleBro(false)
    }
}

/**
 * Button that shows the glyph used to draw spaces; pressing it steps to the next glyph.
 */
private class ToggleVisibleSpace(private val prefs:Prefs, height:Float):
        Button(null, 0f, 0f, height) {
    /**
     * Null means spaces are not shown; while null, presses do nothing and only VisibleSpaceSwitch
     * can turn them back on.
     */
    var visibleSpace = prefs.visibleSpace
    init{
        // Created before charSurf, so the frame is the button's first child.
        Frame(this, Framing.center, height * 0.3f, Cst.textFrameId).update(height, height, true)
    }
    /**
     * Shows a plain space while no glyph is set.
     */
    val charSurf = StringSurface(this, if (visibleSpace != null) visibleSpace.toString() else " ", 0f, 0f, height)
    override fun action(){
        val visSpace = visibleSpace
        if (visSpace != null) {
            // Four-glyph cycle; any other stored character restarts the cycle at ⎵.
            val newSpace = when(visSpace){
                '⎵' -> '·'
                '·' -> '␠'
                '␠' -> '•'
                else -> '⎵'
            }
            visibleSpace = newSpace
            prefs.visibleSpace = newSpace
            setCharSurf()
        }
    }
    fun setCharSurf(){
        charSurf.updateTextureToConstantString(if (visibleSpace != null) visibleSpace.toString() else " ")
        // The width is recomputed because the new glyph may differ in size.
        charSurf.setWidth(true)
    }
}

/**
 * On/off switch for visible spaces; it starts on exactly when prefs hold a glyph.
 */
private class VisibleSpaceSwitch(private val toggleVisSpace:ToggleVisibleSpace, private val prefs:Prefs, height:Float):
        SwitchButton(null, prefs.visibleSpace != null, 0f, 0f, height){
    override fun action(){
        // Turning on always restarts at ⎵ rather than restoring the last glyph; turning off clears
        // it to null.
        toggleVisSpace.visibleSpace = if(isOn) '⎵' else null
        toggleVisSpace.setCharSurf()
        // Saved after the toggle is updated, so prefs and the toggle hold the same value.
        prefs.visibleSpace = toggleVisSpace.visibleSpace
    }
}

// Cycles through the Japanese display options (kana, kanji, romaji).
private class ChangeJapaneseDisplayStyle(private val jiIconSurf:TiledSurface, private val root:AppRoot, height: Float):
        Button(null, 0f, 0f, height){
    /**
     * After the disk and icon are drawn, setIcon syncs the preview with the stored flags.
     */
    init{
        addColorDisk(0f, 0f, height, DiskColor.Yellow)
        addIcon(0f, 0f, height, Icon.KanaRoma)
        setIcon()
    }
    override fun action(){
        // The flags change before setIcon reads them, so the preview shows the new style.
        nextStyle()
        setIcon()
    }
    /**
     * Six-step cycle read through setIcon: KanjiKana → KanjiRomaji → KanjiOnly → Romaji → Kana →
     * KanaRomaji → KanjiKana. Leaving KanjiOnly sets both Option.pinyinDown and Option.kanaOnly,
     * and the next press drops pinyinDown to leave kanaOnly alone. Option.kanaOnly and
     * Option.romaAsFuri are removed together, which clears both.
     */
    private fun nextStyle(){
        if (root.containsOption(Option.pinyinDown)) root.addRemoveOption(Option.kanaOnly, Option.pinyinDown)
        else if (root.containsOption(Option.kanaOnly)){
            if(!root.containsOption(Option.romaAsFuri)) root.addOption(Option.romaAsFuri)
            else root.removeOption(Option.kanaOnly or Option.romaAsFuri)
        }
        else if (root.containsOption(Option.romaAsFuri)) root.addRemoveOption(Option.hideFuri, Option.romaAsFuri)
        else if (root.containsOption(Option.hideFuri)) root.addRemoveOption(Option.pinyinDown or Option.kanaOnly, Option.hideFuri)
        else root.addOption(Option.romaAsFuri)
    }
    /**
     * The checks run in the same order as nextStyle, so Option.pinyinDown wins over
     * Option.kanaOnly, and kanaOnly wins over Option.romaAsFuri and Option.hideFuri. Any state
     * nextStyle cannot reach falls through to KanjiKana.
     */
    private fun setIcon(){
        if (root.containsOption(Option.pinyinDown)) jiIconSurf.setToIcon2(Icon2.Romaji)
        else if (root.containsOption(Option.kanaOnly)){
            if (root.containsOption(Option.romaAsFuri)) jiIconSurf.setToIcon2(Icon2.KanaRomaji)
            else jiIconSurf.setToIcon2(Icon2.Kana)
        }
        else if (root.containsOption(Option.romaAsFuri)) jiIconSurf.setToIcon2(Icon2.KanjiRomaji)
        else if (root.containsOption(Option.hideFuri)) jiIconSurf.setToIcon2(Icon2.KanjiOnly)
        else jiIconSurf.setToIcon2(Icon2.KanjiKana)
    }
}

// Cycles through the display options for hanzi and pinyin.
private class ChangeChineseDisplayStyle(private val pinyin:Node, private val hanzi:Node, private val root: AppRoot, height: Float):
        Button(null, 0f, 0f, height){
    /**
     * setStrings lays out the sample for the stored flags before any press.
     */
    init{
        addColorDisk(0f, 0f, height, DiskColor.Yellow)
        addIcon(0f, 0f, height, Icon.HanziPinyin)
        setStrings()
    }
    /**
     * Three-step cycle: neither flag → Option.hideFuri (pinyin hidden) → Option.pinyinDown (pinyin
     * moved below hanzi) → neither. Because pinyinDown is checked first, it wins if both flags are
     * set.
     */
    override fun action(){
        if (root.containsOption(Option.pinyinDown)) root.removeOption(Option.pinyinDown)
        else if (!root.containsOption(Option.hideFuri)) root.addOption(Option.hideFuri)
        else root.addRemoveOption(Option.pinyinDown, Option.hideFuri)
        // Runs after the flags change, so the layout follows the new state.
        setStrings()
    }
    /**
     * Places both nodes at multiples of their own deltaY: by default pinyin sits at +0.8 and hanzi
     * at -0.8; pinyinDown swaps the signs; hideFuri hides pinyin and moves hanzi from -0.8 to
     * -0.4.
     */
    fun setStrings(){
        if (root.containsOption(Option.pinyinDown)){
            pinyin.y.set(-0.8f* pinyin.deltaY, false)
            unhideAndTryToOpen(pinyin)
            hanzi.y.set(0.8f* hanzi.deltaY, false)
        }
        else if (root.containsOption(Option.hideFuri)){
            pinyin.y.set(0.8f* pinyin.deltaY, false)
            hideAndTryToClose(pinyin)
            hanzi.y.set(-0.4f* hanzi.deltaY, false)
        }
        else{
            pinyin.y.set(0.8f* pinyin.deltaY, false)
            unhideAndTryToOpen(pinyin)
            hanzi.y.set(-0.8f* hanzi.deltaY, false)
        }
    }
}

/**
 * Options screen for text display; the back button returns to OptionsMain.
 */
class OptionsText(root:AppRoot): Screen(root), Escapable, KeyResponder {
    private val menu:SlidingMenu
    private val goBack:Button

    init{
        TitleBloc(this)
        // Container for the menu and the three bottom controls, all placed relative to it.
        val box = Node(this, 0f, 0f, menuWidth, blocHeight, 10f)
        menu = SlidingMenu(box, 6, 0f, 0.5f, menuWidth, menuHeight, 1.3f, 524288L)
        // Kept in a field so escapeAction can run the same action.
        goBack = GoBack(box, root, OptionsMain::class.java, -2.25f, -2.5f, boxHeight, 10f)
        GoToMainMenu(box, root, 0f, -2.5f, boxHeight, 8f, 3f)
        box.addIcon2(2.25f, -2.5f, boxHeight, Icon2.SwipeOneFinger)
        // Items are built slightly narrower than the menu's item slot.
        val itemWidth = 0.96f* menu.itemRelativeWidth
        menu.addItem(
                StringAndButton(null, R.string.non_moving_typing_field,
                        OptionSwitch(null, root, Option.staticTypingField, 0f, 0f, 1f),
                        width=itemWidth, height = 1f))
        // The spacing slider is not offered when the current language is Arabic.
        if (!Language.currentIs(Language.Arabic)) {
            val testBloc = Node(null, 0f, 0f, itemWidth, 1f)
            val textRef = Node(testBloc, -0.2f * itemWidth, 0f, 1f, 0.6f)
            menu.addItem(testBloc.apply {
                // A spacing factor of 0.25 is used when prefs hold none.
                CharSpacingSlider(this, root, textRef, 0.6f, root.prefs.charSpacingFactor ?: 0.25f, 0.5f * itemWidth - 1.8f, 0f, 0.78f)
            })
        }
        val testBloc2 = Node(null, 0f, 0f, itemWidth, 1f)
        // Framed label whose scale the size slider changes, so the label text doubles as the size
        // preview.
        val textRef2 = Node(testBloc2, -0.2f * itemWidth, 0f, 0.8f * itemWidth, 1.4f)
        textRef2.addFrameAndString(Cst.textFrameId, R.string.font_size)
        menu.addItem(testBloc2.apply {
            CharSizeSlider(this, root, textRef2, 0.5f * itemWidth - 1.8f, 0f, 0.78f)
        })
        // The same surface is given to the switch and shown as the row's extra node, so the switch
        // can show or hide it.
        val iconSurf = TiledSurface(null, R.drawable.icons2, 0f, 0f, 1f, 0f, Icon2.ColoredLetters.ordinal)
        menu.addItem(StringAndButton(null, R.string.colored_letters,
                OptionSwitchShowHide(null, root, iconSurf, Option.coloredLetters, 0f, 0f, 1f),
                width=itemWidth, extraNode = iconSurf, height = 1f))
        // Built before its switch because VisibleSpaceSwitch needs it to update the shown glyph.
        val visibleSpaceToggle = ToggleVisibleSpace(root.prefs, 1f)
        menu.addItem(StringAndButton(null, R.string.show_spaces,
                VisibleSpaceSwitch(visibleSpaceToggle, root.prefs, 1f), width=itemWidth, extraNode=visibleSpaceToggle, height = 1f))
        // The fonts button icon depends on the current language; all others get the Roman icon.
        val icon = when(Language.current){
            Language.Japanese -> Icon.FontsJapan
            Language.Korean -> Icon.FontsKorean
            Language.ChineseSimpl, Language.ChineseTrad -> Icon.FontsChinese
            else -> Icon.FontsRoman
        }
        menu.addItem(StringAndButton(null, R.string.fonts,
                IconButton(null, icon, root, { it.changeActiveScreenToNewOfClass(SelectFont::class.java) }, 0f, 0f, 1f, 0f),
                width=itemWidth, height = 1f))
        // Only Japanese and the two Chinese variants get a display-style row; Japanese also gets
        // the kunrei switch.
        when(Language.current){
            Language.Japanese -> {
                val jIconSurf = TiledSurface(null, R.drawable.icons2, 0f, 0f, 1.5f)
                menu.addItem(StringAndButton(null, R.string.kana_kanji,
                        ChangeJapaneseDisplayStyle(jIconSurf, root, 1f), width=itemWidth, extraNode=jIconSurf, height = 1f))
                menu.addItem(StringAndButton(null, R.string.kunrei,
                        OptionSwitch(null, root, Option.kunreiAsDefault, 0f, 0f, 1f), width=itemWidth, height = 1f))
            }
            Language.ChineseSimpl, Language.ChineseTrad -> {
                val iconBloc = Node(null, 0f, 0f, 2f, 1f)
                // Centered frame of 1.25 by 0.75 behind the two sample strings.
                Frame(iconBloc, Framing.center, 0.2f, Cst.textFrameId).update(1.25f, 0.75f, true)
                // Traditional Chinese gets the traditional characters; simplified gets the
                // simplified ones.
                val hanziString = if (Language.currentIs(Language.ChineseTrad)) "漢字" else "汉字"
                val topIcon = StringSurface(iconBloc, "hanzi", 0f, 0f, 0.5f, 10f)
                val bottomIcon = StringSurface(iconBloc, hanziString, 0f, 0f, 0.5f, 10f)
                // topIcon is passed as the pinyin node, so it is the one moved below or hidden by
                // the style button.
                menu.addItem(StringAndButton(null, R.string.kana_kanji,
                        ChangeChineseDisplayStyle(topIcon, bottomIcon, root, 1f), width=itemWidth, extraNode=iconBloc, height = 1f))
            }
            else -> {
                // no display style option
            }
        }
        menu.addItem(StringAndButton(null, R.string.hide_text_cursor,
                OptionSwitch(null, root, Option.hideTextCursor, 0f, 0f, 1f), width=itemWidth, height = 1f))
    }
    /**
     * Escape behaves exactly like the back button.
     */
    override fun escapeAction() = goBack.action()

    /**
     * Key presses only scroll the menu.
     */
    override fun keyDown(key: KeyboardInput) = menu.scroll(key)

    /**
     * No-ops needed to satisfy KeyResponder.
     */
    override fun keyUp(key: KeyboardInput) {}

    override fun modifiersChangedTo(newModifiers: Int) {}

    companion object{
        private const val menuWidth = 5.5f
        private const val menuHeight = 5f
        private const val boxHeight = 0.65f
        private const val blocHeight = 6f
    }
}
