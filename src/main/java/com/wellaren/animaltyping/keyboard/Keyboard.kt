/*
 * Builds an on-screen keyboard node from a loaded key arrangement, with one row node per row and
 * one KeyboardButton per key, and indexes the buttons by key code. Other code highlights, colours,
 * hides or relabels keys through that index or through a depth-first walk over the child nodes.
 * Highlighting goes through an inner Highlightner, which owns the emphasized keys, the optional
 * Hands and a Timer that blinks a pair of characters. updateHelpers turns each highlight result
 * into the animal's bubble state. checkPos scales the keyboard and places it relative to its
 * parent.
 */
package com.wellaren.animaltyping.keyboard

import android.content.Context
import android.view.KeyEvent
import com.wellaren.animaltyping.animal.Animal
import com.wellaren.coqlib.graph.scheduleGL
import com.wellaren.coqlib.maths.containsFlag
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Squirrel
import com.wellaren.coqlib.printerror
import java.util.Timer
import kotlin.math.max
import kotlin.math.min

/**
 * The 16 by 5 size passed to Node is replaced by the arrangement's size when the arrangement
 * loads.
 */
class Keyboard(
    refNode:Node, val ks:KeyboardStruct,ctx:Context,keyResponder: KeyResponder?,var upperCased:Boolean,private val withStaticTextField:Boolean,fullKeyboard:Boolean
) : Node(refNode,0f,0f,16f,5f) {
    var animal: Animal? = null
    var fullWidth = false
    var hands: Hands? = null
        private set

    /**
     * Assigned in init only after kbOfMkc is built; it stays null when the arrangement has no key
     * with that code.
     */
    private val capsLock:KeyboardButton?
    private val keyboardType = if(fullKeyboard) ks.fullKeyboardType else ks.typingKeyboardType

    // Key buttons by key code.
    private var kbOfMkc = mutableListOf<Pair<Int,KeyboardButton>>().apply {
        // If loading fails, an error is logged and the map stays empty, so every later lookup by
        // key code returns null and the key operations do nothing.
        keyboardType.loadKbArrangmt(ctx)?.let { arrangmt ->
            width.set(arrangmt.width)
            height.set(arrangmt.height)
            arrangmt.rows.forEach { rowDescription ->
                val row = Node(this@Keyboard, rowDescription.x, rowDescription.y, rowDescription.width, rowDescription.height)
                rowDescription.keyDescrs.forEach { kd->
                    val strings= ks.keyStringsOfMKC[kd.mykeycode]
                    val kb= KeyboardButton(row,keyResponder,kd,strings,rowDescription.height)
                    // Pairs are collected and then turned into a map, so if a key code repeats,
                    // the last button with that code wins.
                    add(kd.mykeycode to kb)
                }
            }
        } ?:printerror("Cannot init keyboard.")
    }.toMap()

    init{
        capsLock = kbOfMkc[60]
    }

    /**
     * Runs at most once, and never for Phone keyboards; the same Hands is given to the highlighter
     * so that it can move the hands when keys are highlighted.
     */
    fun addHands(){
        if(this.hands==null && keyboardType.generalType!= KGeneralType.Phone) {
            val hands = Hands(this)
            highlightner.addHands(hands)
            this.hands=hands
        }
    }

    /**
     * Initialised after kbOfMkc, so it sees the finished map.
     */
    private val highlightner =Highlightner(kbOfMkc,ks.codedCharOfChar)

    /**
     * Last modifier flags applied, compared in setToModifier to skip redundant relabelling.
     */
    private var mod:Int=0

    override fun reshape() {
        checkPos(false)
    }
    /**
     * Clears any highlight and bubble left from a previous session, then shows every key label
     * again.
     */
    override fun open() {
        checkPos(true)
        updateHelpers(null,null,null,false)
        unhideLetters()
    }
    override fun close() {
        updateHelpers(null,null,null,false)
        super.close()
    }

    /**
     * Does nothing when the character has no coded entry or its key code has no button.
     */
    fun colorKeyOfChar(c: Char,newColor:FloatArray){
        val codedChar = ks.codedCharOfChar[c] ?:return
        kbOfMkc[codedChar.mkc]?.color=newColor
    }

    fun hideKeyOfChar(c: Char){
        val codedChar = ks.codedCharOfChar[c] ?:return
        kbOfMkc[codedChar.mkc]?.hideFront()
    }
    fun getPosOfKeyWith(mkc:Int) = kbOfMkc[mkc]?.positionInParent(this)

    // Help
    fun updateHelpers(toType:Char?,dual:Pair<Char,Char>?,forceHelp:String?,showBubble:Boolean):Boolean{
        // Without an animal bubble, nothing is highlighted and the result is true.
        animal?.bubble?.let{bubble->
            when(highlightner.highlightKeyForChar(toType,dual)) {
                HKR.Idle -> {
                    bubble.shown = false; bubble.setText()
                }
                // Same keeps the current bubble text and changes only its visibility, unless
                // forceHelp replaces the text.
                HKR.Same -> {
                    if (forceHelp != null) {
                        bubble.shown = true; bubble.setText(help = forceHelp)
                    } else bubble.shown = (dual!=null) || showBubble
                }
                HKR.Simple -> {
                    if (forceHelp != null) {
                        bubble.shown = true; bubble.setText(help = forceHelp)
                    } else {
                        bubble.shown = showBubble
                        bubble.setText(toType)
                    }
                }
                // Shows both characters of the blinking pair in the bubble, separated by a thin
                // space.
                HKR.Dual -> {
                    if (dual != null) {
                        val (c0,c1)= dual
                        bubble.shown = true; bubble.setText(help="$c0\u2009$c1")
                    } else {
                        bubble.shown = false; bubble.setText();printerror("No dual.")
                    }
                }
                // false is the only way callers learn that neither the character nor the pair
                // could be placed on this keyboard.
                HKR.NotFound -> {
                    bubble.shown = false; bubble.setText(); return false
                }
            }
        }
        return true
    }

    /**
     * Pre-order walk over all descendants: down to a child when possible, otherwise right to a
     * sibling, otherwise up until a sibling exists. It stops when it climbs back to this keyboard,
     * so the keyboard's own siblings are never visited.
     */
    fun unhideLetters(){
        (this as? KeyboardButton)?.unhideFront()
        firstChild?.let{first->
            val squirrel= Squirrel(first)
            while (true) {
                (squirrel.pos as? KeyboardButton)?.unhideFront()
                if (!squirrel.goDown())
                    while (true)
                        if (squirrel.goRight())
                            break
                        else if (!squirrel.goUp()) {
                            printerror("Pas de branch.")
                            return
                        } else if (squirrel.pos == this) return
            }
        }
    }

    // ========================
    // ===   Fingers & Co   ===
    // ========================
    fun setFingerIdAndColor(){
        (this as? KeyboardButton)?.let{kb->
            kb.fingerId=ks.fingerIdOfMKC[kb.mykeycode]
            // Only keys whose code is below 51 take their finger's colour; every other key keeps
            // its current colour.
            if(kb.mykeycode<51) kb.color=ks.colorOfFingerId[kb.fingerId]
        }
        firstChild?.let{first->
            val squirrel= Squirrel(first)
            while (true) {
                (squirrel.pos as? KeyboardButton)
                    ?.let{kb->
                        kb.fingerId=ks.fingerIdOfMKC[kb.mykeycode]
                        if(kb.mykeycode<51) kb.color=ks.colorOfFingerId[kb.fingerId]
                    }
                if (!squirrel.goDown())
                    while (true)
                        if (squirrel.goRight())
                            break
                        else if (!squirrel.goUp()) {
                            printerror("Pas de branch.")
                            return
                        } else if (squirrel.pos == this) return
            }
        }
    }
    /**
     * Reuses each button's stored fingerId, so the colours match setFingerIdAndColor only after
     * that method has run.
     */
    fun setColor(){
        (this as? KeyboardButton)?.let{kb->
            if(kb.mykeycode<51) kb.color=ks.colorOfFingerId[kb.fingerId]
        }
        firstChild?.let{first->
            val squirrel= Squirrel(first)
            while (true) {
                (squirrel.pos as? KeyboardButton)
                    ?.let{kb->
                        if(kb.mykeycode<51) kb.color=ks.colorOfFingerId[kb.fingerId]
                    }
                if (!squirrel.goDown())
                    while (true)
                        if (squirrel.goRight())
                            break
                        else if (!squirrel.goUp()) {
                            printerror("Pas de branch.")
                            return
                        } else if (squirrel.pos == this) return
            }
        }
    }
    fun setVowelsAsDotted(dotted:Boolean){
        (this as? KeyboardButton)?.setDotted(dotted)
        firstChild?.let{first->
            val squirrel= Squirrel(first)
            while (true) {
                (squirrel.pos as? KeyboardButton)?.setDotted(dotted)
                if (!squirrel.goDown())
                    while (true)
                        if (squirrel.goRight())
                            break
                        else if (!squirrel.goUp()) {
                            printerror("Pas de branch.")
                            return
                        } else if (squirrel.pos == this) return
            }
        }
    }

    /**
     * force relabels every button even when the flags are unchanged.
     */
    fun setToModifier(newMod: Int, force:Boolean=false){

        if(mod==newMod && !force) return
        mod=newMod
        // The caps-lock key is emphasized from the real flags only, so upperCased does not light
        // it.
        if (mod.containsFlag(KeyEvent.META_CAPS_LOCK_ON))
            capsLock?.emph()
        else
            capsLock?.unemph()
        // upperCased adds the caps-lock flag for the labels only. Example: with mod 0 and
        // upperCased true, the buttons get META_CAPS_LOCK_ON while the caps key stays
        // unemphasized.
        val newModifierWithCaps=if(upperCased) mod or KeyEvent.META_CAPS_LOCK_ON else mod
        (this as? KeyboardButton)?.updateWithModifiers(newModifierWithCaps)
        firstChild?.let{first->
            val squirrel= Squirrel(first)
            while (true) {
                (squirrel.pos as? KeyboardButton)?.updateWithModifiers(newModifierWithCaps)
                if (!squirrel.goDown())
                    while (true)
                        if (squirrel.goRight())
                            break
                        else if (!squirrel.goUp()) {
                            printerror("Pas de branch.")
                            return
                        } else if (squirrel.pos == this) return
            }
        }
    }

    /**
     * Result of highlightKeyForChar, which updateHelpers uses to choose the bubble state.
     */
    private enum class HKR { Same, Simple, Dual, Idle, NotFound }

    private class Highlightner(private val kbOfMkc:Map<Int,KeyboardButton>, private val codedCharOfChar:Map<Char, CodedChar>) {
        private val shiftLeft=kbOfMkc[62]
        private val shiftRight=kbOfMkc[66]
        private val altLeft=kbOfMkc[63]
        private val altRight=kbOfMkc[67]

        /**
         * Buttons currently emphasized; setCharNodes is the only place that changes it.
         */
        private var charNodes:CharNodes?=null
        /**
         * Non-null only while a dual pair is blinking; cancelling it and setting it to null ends
         * the updateState chain.
         */
        private var timer: Timer?=null
        private var hands : Hands?=null

        private class CharNodes(val char:Char,val main:KeyboardButton,val shift:KeyboardButton?,val alt:KeyboardButton?){
            fun emph(){ main.emph(); shift?.emph(); alt?.emph() }
            fun unemph(){ main.unemph();shift?.unemph();alt?.unemph() }
        }
        private var first:CharNodes?=null
        private var second:CharNodes?=null
        private enum class DualState{ FirstOn,FirstIdle,SecondOn,SecondIdle }
        private var dualState=DualState.FirstIdle

        /**
         * The hands go back to their default position before moving, and the old keys are
         * unemphasized before the new ones light. The hands visit shift, then alt, then the main
         * key, so they end on the main key.
         */
        private fun setCharNodes(newCharNodes:CharNodes?){
            hands?.setToDefPos()
            charNodes?.unemph()
            charNodes=newCharNodes
            newCharNodes?:return
            newCharNodes.emph()
            val hands=hands ?:return
            newCharNodes.shift?.let{ hands.setToKeyboardButton(it) }
            newCharNodes.alt?.let{ hands.setToKeyboardButton(it) }
            hands.setToKeyboardButton(newCharNodes.main)
        }

        fun addHands(newHands: Hands){hands=newHands}

        /**
         * Any call whose result is not Same clears the current highlight and stops the blinking
         * first. A single character found on a key gives Simple. Otherwise both characters of the
         * pair must be found on keys, or the result is NotFound with nothing lit.
         */
        fun highlightKeyForChar(char: Char?,dualChar:Pair<Char,Char>?):HKR{
            // A null char also returns Same when nothing is highlighted and no pair blinks, so Idle
            // is returned only when a previous highlight was cleared.
            if(char==charNodes?.char && timer==null)return HKR.Same
            setCharNodes(null)
            timer?.cancel()
            timer=null
            char ?:return HKR.Idle
            val codedChar= codedCharOfChar[char]
            if(codedChar!=null){
                // A character whose key code has no button falls through to the pair lookup.
                kbOfMkc[codedChar.mkc]?.let{ kbMain->
                    val (shiftKb,altKb) = getShiftAlt(kbMain.fingerId, codedChar.shift, codedChar.alt)
                    setCharNodes(CharNodes(char,kbMain, shiftKb, altKb))
                    return HKR.Simple
                }
            }
            if(dualChar==null)return HKR.NotFound
            (codedCharOfChar[dualChar.first] ?: return HKR.NotFound).let { codedChar0->
                (codedCharOfChar[dualChar.second] ?: return HKR.NotFound).let { codedChar1->
                    val kbMain0= kbOfMkc[codedChar0.mkc] ?:return HKR.NotFound
                    val kbMain1= kbOfMkc[codedChar1.mkc] ?:return HKR.NotFound
                    val (shiftKb0,altKb0) = getShiftAlt(kbMain0.fingerId, codedChar0.shift, codedChar0.alt)
                    val (shiftKb1,altKb1) = getShiftAlt(kbMain1.fingerId, codedChar1.shift, codedChar1.alt)
                    first= CharNodes(dualChar.first,kbMain0, shiftKb0, altKb0)
                    second= CharNodes(dualChar.second,kbMain1, shiftKb1, altKb1)
                    setCharNodes(first)
                    dualState= DualState.FirstOn
                    // The first character is lit at once, and after 0.8 the blink cycle starts.
                    timer= Timer().apply{
                        scheduleGL(0.8f){ updateState() }
                    }
                }
            }
            return HKR.Dual
        }

        /**
         * A null finger id counts as 6. Ids above 4 use the left shift and alt, and the others use
         * the right ones. Example: finger 2 with shift gives shiftRight, and a null finger gives
         * shiftLeft.
         */
        private fun getShiftAlt(fingerId:Int?,shifted:Boolean,alted:Boolean)=Pair<KeyboardButton?,KeyboardButton?>(
            if(shifted) (if((fingerId ?: 6) > 4) shiftLeft else shiftRight) else null,
            if(alted) (if((fingerId ?: 6) > 4) altLeft else altRight) else null
        )

        /**
         * Cycles first lit (0.8), nothing (0.4), second lit (0.8), nothing (0.4), and then starts
         * again.
         */
        private fun updateState(){
            val nextTimeDelay:Float
            when(dualState){
                DualState.FirstOn->{
                    setCharNodes(null)
                    dualState= DualState.SecondIdle
                    nextTimeDelay=0.4f
                }
                DualState.SecondIdle->{
                    setCharNodes(second); if(second==null)printerror("No second.")
                    dualState= DualState.SecondOn
                    nextTimeDelay=0.8f
                }
                DualState.SecondOn->{
                    setCharNodes(null)
                    dualState= DualState.FirstIdle
                    nextTimeDelay=0.4f
                }
                DualState.FirstIdle->{
                    setCharNodes(first); if(first==null)printerror("No first.")
                    dualState= DualState.FirstOn
                    nextTimeDelay=0.8f
                }
            }
            // Through the nullable timer, so a cycle cleared by highlightKeyForChar schedules
            // nothing more.
            timer?.scheduleGL(nextTimeDelay){ updateState() }
        }

    }

    private fun checkPos(isOpening:Boolean){

        // A keyboard without a parent keeps its current scale and position.
        val refTop = (parent ?:return )

        // scaleX for horizontalScale of keyboard (with respect to that of the screen)
        // scaleY for verticalScale
        val aboutHalfScX: Float
        val aboutHalfSc: Float
        // At full width both axes use the same scale, so the keyboard fills the parent's width.
        if(fullWidth) {
            aboutHalfScX = refTop.width.realPos / width.realPos
            aboutHalfSc = refTop.width.realPos / width.realPos
        }else{
            val xsc= (if(withStaticTextField) .85f else 1f)
            val xsz= refTop.width.realPos * xsc / width.realPos
            // The keyboard's height is sized to half the parent's height, and the static text
            // field shrinks both targets by 0.85.
            val ysz= .5f * xsc * refTop.height.realPos / height.realPos
            // The vertical scale stays between 0.8 and 1 times ysz, as close to xsz as that
            // allows. Example: with a parent 40 by 10 and a keyboard 16 by 5, xsz is 2.5, ysz is 1
            // and the scale is 1.
            aboutHalfSc =min(ysz, max(xsz, .8f*ysz))
            // In that same example the X scale is 1 on other keyboard types, but on Phone it is
            // min(2.5, max(2.25, 1)) = 2.25, which stretches the keys sideways.
            aboutHalfScX =if(keyboardType.generalType == KGeneralType.Phone) min(xsz, max(.9f*xsz, ysz)) else min(xsz, ysz)
        }

        scaleX.set(aboutHalfScX,isOpening)
        scaleY.set(aboutHalfSc,isOpening)

        // Y target for openness
        val yOpen=-.5f * refTop.height.realPos
        y.setRelToDef(deltaY+yOpen,isOpening)

    }
}
