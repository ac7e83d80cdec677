/*
 * Lists keyboard layout families, with a separate Undefined value.
 */
package com.wellaren.animaltyping.keyboard

enum class GeneralLayout {
    Qwerty, Azerty, Qwertz, Dvorak, Bepo, Coqwy, Svorak, Arabic, Undefined
}
