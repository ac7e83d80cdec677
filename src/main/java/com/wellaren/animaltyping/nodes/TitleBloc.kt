/*
 * Builds a fixed title block for a screen from two child surfaces, the title image and a smaller
 * tiled one, created in init in that order.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.lesson.LessonSet
import com.wellaren.coqlib.nodes.LanguageSurface
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.TiledSurface

class TitleBloc(screen: Screen) : Node(screen, 0f, 1f, 4.5f, 5f, 10f) {
    private class LiteSurface(ref: Node) : TiledSurface(
        ref, R.drawable.lite, 0.5f, -0.1f, 0.6f, 8f,
        flags = 524288L
    ) {
        override fun open() {
            super.open()
            // Runs each time the surface opens, so the 2L flag follows LessonSet.allUnlocked at
            // that moment rather than at construction.
            if (LessonSet.allUnlocked) addFlags(2L)
        }
    }
    private class TitleSurface(ref: Node)
        : LanguageSurface(ref, R.drawable.title, 0f, 0.5f, 1.8f, 10f, 524288L)
    init {
        TitleSurface(this)
        LiteSurface(this)
    }
}
