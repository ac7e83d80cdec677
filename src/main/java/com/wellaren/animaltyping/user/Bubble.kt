/*
 * Maps each of the four speech-bubble modes to its icon and to a string resource id for its
 * popover text; the when expressions are exhaustive, so adding a mode fails to compile until both
 * mappings exist.
 */
package com.wellaren.animaltyping.user

import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R

enum class Bubble {
    NoBubble, Letter, Spell, Dictation;

    val icon: Icon get() = when(this) {
        NoBubble -> Icon.BubbleOff
        Letter -> Icon.BubbleOn
        Spell -> Icon.BubbleSound
        Dictation -> Icon.BubbleDictation
    }

    val popover: Int get() = when(this) {
        NoBubble -> R.string.popover_bubble_none
        Letter -> R.string.popover_bubble_char
        Spell -> R.string.popover_bubble_speech
        Dictation -> R.string.popover_bubble_dictation
    }
}
