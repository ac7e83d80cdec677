/*
 * Lists every named user slot for deletion, using SelectUser.xylForUser so rows sit where they did
 * on the pick screen. Slot 0 is drawn gray and only plays a sound when tapped. Other named slots
 * open UserReallyDeleteScreen for that slot. Escape and the back button both return to SelectUser.
 */
package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.addIcon
import com.wellaren.animaltyping.nodes.GoBack
import com.wellaren.animaltyping.nodes.TitleBloc
import com.wellaren.animaltyping.nodes.TitleWithIcon
import com.wellaren.animaltyping.user.Users
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.SoundManager
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.graph.addColorDisk
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen

class SelectUserToDelete(root : AppRoot) : Screen(root), Escapable {

    /**
     * Kept as a field so escapeAction can reuse its action.
     */
    private val goBack : Button

    init {
        TitleBloc(this)
        val node = Node(this, 0f, 0f, 5f, 6f, 10f)
        TitleWithIcon(node, R.string.user_select_to_delete, Icon.UserGray,
            0f, 2.24f, 5f, 0.55f, 12f)

        var numActiveUsers = 0
        // Only named slots get buttons and there is no add row, so layout indices match
        // SelectUser's for the same users.
        for (i in 0 until 8) {
            if (Users.userNamesTex[i] != null) {
                val (x,y,lambda) = SelectUser.xylForUser(numActiveUsers)
                SelectToDeleteUserButton(node, i, root, x, y, 0.8f, lambda)
                ++numActiveUsers
            }
        }

        goBack = GoBack(node,root, SelectUser::class.java, -1.5f, -2.4f, 0.65f, 10f)
    }

    /**
     * Escape behaves exactly like pressing the back button.
     */
    override fun escapeAction() {
        goBack.action()
    }

    private class SelectToDeleteUserButton(refNode : Node,
                                           private val userId : Int,
                                           private val root : AppRoot,
                                           x : Float,
                                           y : Float,
                                           height : Float,
                                           lambda : Float)
        : Button(refNode,x, y, height, lambda, 524288L) {

        init {
            // The width is twice the height, with the colour disk and icon shifted half a height
            // left.
            width.set(height * 2f)
            val name = Users.userNamesTex[userId]
            if (name == null) {
                printerror("Inactive user in delete user screen.")
            }
            // Slot 0 is excluded here, so it is shown gray like an inactive slot and cannot be
            // chosen.
            if (userId > 0 && name != null) {
                addColorDisk(-0.5f*height, 0f, height, DiskColor.Red)
                addIcon(-0.5f*height, 0f, height, Icon.User)
                FramedString(this, Cst.textGrayFrameId,name,0f,0f, 2.50f*height, 0.80f * height)
            }
            else {
                addColorDisk(-0.5f*height, 0f, height, DiskColor.Gray)
                addIcon(-0.5f*height, 0f, height, Icon.UserGray)
            }
        }

        override fun action() {
            // The name is checked again at tap time, and a gray button plays Cst.pianoId instead
            // of opening the confirmation screen.
            if (userId >= 1 && Users.userNamesTex[userId] != null)
                root.changeActiveScreen(UserReallyDeleteScreen(root, userId))
            else {
                SoundManager.playWithResId(Cst.pianoId)
            }
        }
    }
}
