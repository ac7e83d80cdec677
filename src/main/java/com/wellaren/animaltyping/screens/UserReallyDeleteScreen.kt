/*
 * Builds a screen that asks for confirmation before deleting one user. It shows a title, the
 * user's name in a frame, a red garbage button that deletes, and a cancel button that returns to
 * SelectUser. If no name texture exists for the id, it logs an error and shows a pop message, and
 * the delete button is not built. Deleting first moves the app to the prefs of user 0 when the
 * active user is the one being removed, then removes the user and returns to SelectUser.
 */
package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.nodes.IconButtonSecure
import com.wellaren.animaltyping.nodes.StringButton
import com.wellaren.animaltyping.nodes.TitleBloc
import com.wellaren.animaltyping.nodes.TitleWithIcon
import com.wellaren.animaltyping.user.Users
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.PopMessage
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.printerror

/**
 * This class asks the user for a confirmation when attempting to delete a user.
 */
class UserReallyDeleteScreen(root: AppRoot, toDeleteId: Int) : Screen(root), Escapable {

    /**
     * Kept as a field so escapeAction can run the same navigation as a tap on cancel.
     */
    private val cancel: Button

    init {
        TitleBloc(this)
        val node = Node(this, 0f, 0f, 5.5f, 6f, 10f)
        TitleWithIcon(node, R.string.user_delete, Icon.Garbage, 0f, 1.8f, 5.5f, 0.55f, 14f)

        cancel = StringButton(node, root, R.string.cancel, { it.changeActiveScreenToNewOfClass(SelectUser::class.java) }, 0f, -2f, 5f, 0.7f, 8f)

        // Both the name frame and the delete button exist only when a name texture is found, so on
        // failure only cancel remains usable.
        Users.userNamesTex[toDeleteId]?.let { tex ->
            FramedString(node, Cst.textFrameId, tex, 0f, 0.5f, 5.5f, 1f)
            IconButtonSecure(node, Icon.Garbage, root, { r -> deleteUser(r, toDeleteId) }, 0f, -0.5f, 1f, 8f, backDiskColor = DiskColor.Red)
        } ?: run {
            printerror("No user te delete.")
            PopMessage(R.string.error)
        }
    }

    /**
     * Deletes the user with the given id and goes back to the user selection screen.
     */
    private fun deleteUser(root: AppRoot, toDeleteId: Int) {
        // Only the user ids 1 to 7 can be deleted.
        if (!(1 <= toDeleteId && toDeleteId < 8)) {
            printerror("Cannot delete user with id $toDeleteId.")
            return
        }
        // Loading user 0's prefs before removal keeps root.prefs from still naming the removed id.
        if (root.prefs.userId == toDeleteId) {
            root.prefs = Users.loadUserPrefs(0, root.ctx)
        }
        Users.removeUser(toDeleteId, root.ctx)

        root.changeActiveScreenToNewOfClass(SelectUser::class.java)
    }

    override fun escapeAction() {
        cancel.action()
    }
}
