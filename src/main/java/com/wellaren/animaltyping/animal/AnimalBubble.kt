/*
 * AnimalBubble is a speech bubble node owned by an Animal: a Bar surface with one content node
 * attached as its littleBro. setText replaces that content with a character or help string. shown
 * hides or reveals the bar and content together, and the layout follows the current language
 * direction.
 */
package com.wellaren.animaltyping.animal

import com.wellaren.animaltyping.Flag2
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.text.addCharsTo
import com.wellaren.animaltyping.text.toNode
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.nodes.Bar
import com.wellaren.coqlib.nodes.Framing
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.closeBranch
import com.wellaren.coqlib.nodes.openAndShowBranch

class AnimalBubble(animal: Animal) : Node(animal, 0.5f, 0f, 1f, 1f, 10f){

    private val surface =Bar(this, Framing.outside, 0.56f, 0.25f,
        R.drawable.bar_in_bubble, 25f)

    init {
        surface.addFlags(Flag2.canFlip)
        surface.trExtra.hardSet(Language.currentIsRightToLeft)
    }


    /**
     * Hiding adds flag 2L and closes both bar and content; showing removes it and reopens only if
     * the bubble carries flag 1L.
     */
    var shown = true
        set(s) {
            if(s==field) return
            field=s
            if(s) {
                surface.removeFlags(2L)
                surface.littleBro?.removeFlags(2L)
                if(containsAFlag(1L)) openAndShowBranch()
            } else {
                surface.addFlags(2L)
                surface.closeBranch()
                surface.littleBro?.addFlags(2L)
                surface.littleBro?.closeBranch()
            }
        }
    fun setText(character: Char?=null, help:String?=null) {
        // A character takes precedence over help; if neither yields a node, the current text
        // stays.
        var node = character?.toNode(0.9f, Flag2.alternateFormString)
        if(node==null&&help!=null) {
            node = Node(null, 0f, 0f, 1f, 0.9f).apply{ help.addCharsTo(this, Flag2.alternateFormString) }
        }
        node?:return
        // All existing followers are removed so only the new node trails the bar.
        while(surface.littleBro != null) {
            surface.disconnectBro(moveToBro = false)
        }
        // The new node matches the current shown state before it is attached.
        if(!shown)  node.addFlags(2L)
        else if(containsAFlag(1L)) node.openAndShowBranch()
        node.simpleMoveToBro(surface, false)
        node.x.set((node.deltaX+0.5f) * Language.currentDirectionFactor)
        // The bar is resized to its new content, then re-flipped for the current language.
        surface.updateWithLittleBro(false)
        surface.trExtra.set(Language.currentIsRightToLeft)

    }
}
