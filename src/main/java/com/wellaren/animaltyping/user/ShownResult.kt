/*
 * Names the three kinds of shown result and maps each one to the Icon of the same name.
 */
package com.wellaren.animaltyping.user

import com.wellaren.animaltyping.Icon

enum class ShownResult {
    Plot, Stats, Keyboard;

    val icon: Icon
        get() {
            return when (this) {
                Plot -> Icon.Plot
                Stats -> Icon.Stats
                Keyboard -> Icon.Keyboard
            }
        }
}
