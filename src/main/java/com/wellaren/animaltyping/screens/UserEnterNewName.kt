/*
 * Edits the current user's name from key events, starting from the saved name unless root.prefs is
 * new. Each accepted key rebuilds the text, stores it in the mutable string texture and refreshes
 * the surface width. In Korean, keys go through KoreanString so jamo combine into syllables. The
 * OK button and Enter save through root.prefs.tryToChangeNameAndSave and show its message. The
 * back button and Escape return to SelectUser without saving.
 */
package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.keyboard.Keyboard
import com.wellaren.animaltyping.keyboard.KeyboardStruct
import com.wellaren.animaltyping.lesson.KoreanString
import com.wellaren.animaltyping.nodes.GoBack
import com.wellaren.animaltyping.user.Option
import com.wellaren.coqlib.KeyboardInput
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Enterable
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.KeyResponder
import com.wellaren.coqlib.nodes.PopMessage
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.StringSurface
import com.wellaren.coqlib.nodes.addFrameAndString

class UserEnterNewName(root : AppRoot) : Screen(root), KeyResponder, Enterable, Escapable {

    private val nameStringTex = Texture.getNewMutableString()

    private val ks : KeyboardStruct
    private val nameStringSurf : StringSurface

    private val saveName : SaveCurrentUserName
    private val goBack : Button
    private val keyboard : Keyboard

    /**
     * This is non-null only when the current language is Korean, and its presence switches
     * backspace and typing to jamo composition.
     */
    private val koreanString = if (Language.currentIs(Language.Korean)) KoreanString() else null

    init {

        ks = root.keyboardStruct
        addFlags(4096L)

        // For new prefs the saved name is not copied into the field.
        if (!root.prefs.asNew) {
            nameStringTex.updateAsMutableString(root.prefs.nameTex.name)
        }
        FramedString(this, Cst.textFrameId,Texture.getLocalizedString(R.string.user_new_name),0f,0.85f,2f,0.2f)
        nameStringSurf = FramedString(this, Cst.textFrameId,nameStringTex,0f,0.5f,2f,0.3f).string

        saveName = SaveCurrentUserName(this, root,0.7f,0.2f,1.2f,0.25f,10f)
        goBack = GoBack(this,root, SelectUser::class.java,-0.7f,0.2f,0.25f,10f)

        keyboard = Keyboard(this,root.keyboardStruct, root.ctx, this,
            root.containsOption(Option.keyboardUpperCase),
            false, false)
    }

    override fun escapeAction() { goBack.action() }

    override fun enterAction() { saveName.action() }

    override fun keyDown(key: KeyboardInput) {
        when (key.scancode) {
            // Backspace
            14 -> {
                // If KoreanString reports nothing to delete, the key is ignored. If it deletes but
                // then holds no string, the plain last-character removal below runs instead.
                if (koreanString != null) {
                    if (!koreanString.deleteLast()) return
                    val ksString = koreanString.string
                    if (ksString != null) {
                        nameStringTex.updateAsMutableString(ksString)
                        nameStringSurf.setWidth(true)
                        return
                    }
                }
                // Removes one character from the shown name, and an empty name stays unchanged.
                if (nameStringTex.name.isEmpty()) return
                val nname = nameStringTex.name.dropLast(1)
                nameStringTex.updateAsMutableString(nname)
                nameStringSurf.setWidth(true)
            }
            // Enter
            28 -> {
                enterAction()
            }
            else -> {
                // Keys that map to no character are ignored. The Korean state is recorded first so
                // that an over-long result can be undone.
                val char = ks.charAndModOfKey(key,keyboard).first ?: return
                val koreanBefore = koreanString?.string
                val nname =
                // Korean
                koreanString?.let { kString ->
                    kString.addJamo(char)
                    kString.string
                }
                // other languages
                ?: if (char.isLetterOrDigit()) {
                        nameStringTex.name + char
                    }
                    else {
                        nameStringTex.name
                    }
                // Names longer than 10 are rejected. Typing an 11th character onto a 10-character
                // name returns without updating the display, and the Korean buffer gets back its
                // previous string when it had one.
                if (nname.length > 10) { koreanBefore?.let { koreanString.string = it }; return }
                nameStringTex.updateAsMutableString(nname)
                nameStringSurf.setWidth(true)
            }
        }
    }

    override fun keyUp(key: KeyboardInput) { }

    override fun modifiersChangedTo(newModifiers: Int) {
        keyboard.setToModifier(newModifiers)
    }

    private class SaveCurrentUserName(private val refScreen : UserEnterNewName,
                                      private val root : AppRoot,
                                      x : Float,
                                      y : Float,
                                      width : Float,
                                      height : Float,
                                      lambda : Float)
        : Button(refScreen,x,y,height,lambda, 524288L) {
        init {
            this.width.set(width)
            addFrameAndString(Cst.buttonFrameId,R.string.ok)
        }

        override fun action() {
            // The returned pair gives success and the message to show. The message pops in both
            // cases, after the switch to MainMenu on success.
            val res = root.prefs.tryToChangeNameAndSave(refScreen.nameStringTex.name, root.ctx)
            if (res.first) {
                root.changeActiveScreenToNewOfClass(MainMenu::class.java)
            }
            PopMessage(res.second)
        }
    }
}
