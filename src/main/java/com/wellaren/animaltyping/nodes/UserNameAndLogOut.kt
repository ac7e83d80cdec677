/*
 * Builds a row with a user icon, the current user's name texture in a gray frame, and a logout
 * button that switches the active screen to a new SelectUser screen.
 */
package com.wellaren.animaltyping.nodes

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.addIcon
import com.wellaren.animaltyping.screens.SelectUser
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.Node

/**
 * The row is three heights wide. For height 1 the icon sits at x -1.2, the name sits at -0.4 with
 * width 2, and the logout button sits at x 1.
 */
class UserNameAndLogOut(refNode: Node, root: AppRoot, x: Float, y: Float, height: Float, lambda: Float)
    : Node(refNode, x, y, 3f * height, height, lambda, 524288L)
{
    val logout: Button
    init {
        this.addIcon(-1.2f * height, 0f, 1.2f * height, Icon.User)
        FramedString(this, Cst.textGrayFrameId, root.prefs.nameTex,
            -0.4f * height, 0f, 2f * height, 0.5f * height,
            tucks = 0.15f).string.x_margin = 0.2f
        logout = IconButton(this, Icon.LogOut, root,
            { it.changeActiveScreenToNewOfClass(SelectUser::class.java) },
            height, 0f, height, 0f, 0L, R.string.popover_logout
        )
    }
}
