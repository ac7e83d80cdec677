/*
 * Shows a choice of physical keyboard type: an automatic entry at the top and a 2×2 grid for ANSI,
 * ISO, JIS and Ortho. Each button draws a tile from the keyboard_types image on a white disk. A
 * tap stores the type in the prefs, applies it to the keyboard structure and opens
 * OptionsKeyboard. A null type stands for automatic detection.
 */
package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.keyboard.KeyboardType
import com.wellaren.animaltyping.nodes.GoBack
import com.wellaren.animaltyping.nodes.GoToMainMenu
import com.wellaren.animaltyping.nodes.TitleBloc
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.graph.addColorDisk
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.TiledSurface

class SelectKeyboardType(root: AppRoot) : Screen(root), Escapable {
    private val goBack: Button

    private class SelectKbTypeButton(
        ref: Node?, private val kbType: KeyboardType?, private val root: AppRoot,
        private val goToScreen: Class<out Screen>,
        x: Float, y: Float, height: Float
    ) : Button(ref, x, y, height) {
        override fun action() {
            // A null value is stored as is, which selects the automatic mode.
            root.prefs.keyboardType = kbType
            root.keyboardStruct.setKeyboardType(kbType, root.ctx, false)
            root.changeActiveScreenToNewOfClass(goToScreen)
        }

        init {
            addColorDisk(0f, 0f, height, DiskColor.White)
            // For the automatic button the picture comes from the current layout's default type.
            // For example, if that default is JIS, the auto button shows the JIS tile.
            val tile = kbType?.tile ?: root.keyboardStruct.layout.getDefaultType(root.ctx).tile
            TiledSurface(this, R.drawable.keyboard_types, 0f, 0f, height, tileIndex = tile)
            // Only the automatic button gets the label. With height 1.1 it sits at y −0.33 and is
            // 1.65 wide and 0.33 tall.
            if (kbType == null) FramedString(
                this, Cst.textGrayFrameId,
                Texture.getLocalizedString(R.string.auto), 0f, -0.3f*height, 1.5f*height, 0.3f*height
            )
        }
    }

    init {
        TitleBloc(this)
        val g = Node(this, 0f, 0f, 5f, 5f, 10f)
        // The auto button is at the top centre. The four fixed types sit at x ±0.7 and y ±0.7
        // around the centre.
        SelectKbTypeButton(g, null, root, OptionsKeyboard::class.java, x = 0f,    y = 2f, height = 1.1f)
        SelectKbTypeButton(g, KeyboardType.ANSI,    root, OptionsKeyboard::class.java, x = -0.7f, y = 0.7f, height = 1.0f)
        SelectKbTypeButton(g, KeyboardType.ISO,     root, OptionsKeyboard::class.java, x = 0.7f,  y = 0.7f, height = 1.0f)
        SelectKbTypeButton(g, KeyboardType.JIS,     root, OptionsKeyboard::class.java, x = -0.7f, y = -0.7f, height = 1.0f)
        SelectKbTypeButton(g, KeyboardType.Ortho,     root, OptionsKeyboard::class.java, x = 0.7f,  y = -0.7f, height = 1.0f)
        goBack = GoBack(g, root, OptionsKeyboard::class.java, -2f, -2f, 0.6f, 10f)
        GoToMainMenu(g, root, 0f, -2.5f, 0.6f, 8f)
    }

    override fun escapeAction() {
        goBack.action()
    }
}
