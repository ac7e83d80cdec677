/*
 * Lets the player pick, add, rename or start deleting a user. After a 0.3 delay on open, rows are
 * built for each named slot among eight. One more row is added for the first empty slot, a hint
 * arrow while fewer than two users exist, and a delete button once two or more do. Rows are placed
 * by xylForUser, which SelectUserToDelete also uses. Both row buttons load the slot's prefs into
 * root.prefs before changing screen, because the next screen works on root.prefs.
 */
package com.wellaren.animaltyping.screens

import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.Icon2
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.Session
import com.wellaren.animaltyping.addIcon
import com.wellaren.animaltyping.addIcon2
import com.wellaren.animaltyping.nodes.StringButton
import com.wellaren.animaltyping.nodes.TitleBloc
import com.wellaren.animaltyping.nodes.TitleWithIcon
import com.wellaren.animaltyping.user.Users
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.graph.addColorDisk
import com.wellaren.coqlib.graph.scheduleGL
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.openAndShowBranch
import java.util.Timer

class SelectUser(private val root : AppRoot) : Screen(root) {

    private val bloc : Node

    init {
        TitleBloc(this)
        bloc = Node(this,0f, 0f, bloc_width, 7f, 10f)
        TitleWithIcon(bloc,R.string.user_select,Icon.User,0f,3f, bloc_width,0.65f,0f)
    }

    /**
     * Each row is 2.5 heights wide. An empty slot gets only the select button, which then shows
     * the add-user icon, and slot 0 gets no edit button.
     */
    private class SelectUserNode(refNode : Node,
                                 root : AppRoot,
                                 userId : Int,
                                 x : Float,
                                 y : Float,
                                 height : Float,
                                 lambda : Float)
        : Node(refNode, x, y, height*2.5f, height, lambda, 524288L)
    {
        init {
            SelectUserButton(this,root,userId,-height/2,0f,height)
            val name = Users.userNamesTex[userId]
            if (name != null) {
                if (userId != 0) {
                    EditUserNameButton(this,root,userId,height*0.85f,0f,height*0.8f)
                }
                FramedString(this, Cst.textGrayFrameId,name,0f,0f, height*2.5f, height*0.8f)
            }
        }
    }

    override fun open() {
        super.open()
        root.terminateLesson()
        Session.reset(root.prefs.sessionTimeSec)
        // If the screen no longer holds flag 1L when the delayed call runs, no rows are built.
        Timer().scheduleGL(0.3f) {
            if (!containsAFlag(1L)) {
                return@scheduleGL
            }
            buildButtonStruct()
        }
    }

    private fun buildButtonStruct() {
        var numActiveUsers = 0
        var firstAvailable : Int? = null
        // Named slots take layout indices in slot order, so gaps close up. For example, names in
        // slots 0 and 3 give indices 0 and 1, and firstAvailable becomes 1.
        for (i in 0 until 8) {
            if (Users.userNamesTex[i] != null) {
                val (x,y,lambda) = xylForUser(numActiveUsers)
                SelectUserNode(bloc,root,i,x,y,0.8f,lambda)
                ++numActiveUsers
            } else {
                if (firstAvailable == null) firstAvailable = i
            }
        }
        // With all eight slots named, firstAvailable stays null and no add row appears.
        if (firstAvailable != null) {
            val (x,y,lambda) = xylForUser(numActiveUsers)
            SelectUserNode(bloc, root, firstAvailable, x, y, 0.8f, lambda)
        }
        // The arrow sits half a unit right of and one unit below the position the add row got.
        if (numActiveUsers < 2) {
            val (x,y,_) = xylForUser(numActiveUsers)
            bloc.addIcon2(x+0.5f, y-1f, 1f, Icon2.BigArrow).piu.emph = 0.5f
        }
        if (numActiveUsers > 1) {
            StringButton(bloc,root,R.string.user_delete,
                { it.changeActiveScreenToNewOfClass(SelectUserToDelete::class.java) },
                0f, -3f, bloc_width, 0.75f, 8f,
                icon = Icon.Garbage, frameResId = Cst.errorFrameId)
        }
        openAndShowBranch(bloc)
    }

    companion object {

        private const val bloc_width = 6.5f

        /**
         * Integer division puts indices 0-3 in a column at x = -1.5 and 4-7 at x = 1.5. y drops by
         * one per row from 2, and lambda falls by one per index, so i = 5 gives (1.5, 1, 10).
         */
        fun xylForUser(i : Int) = Triple(i/4*3f - 1.5f, 2f - (i%4), 15f-i)
    }

    private class EditUserNameButton(refNode: Node, private val root : AppRoot, private val userId : Int,
                                     x : Float, y : Float, height : Float)
        : Button(refNode, x, y, height) {
        init {
            addColorDisk(0f, 0f, height, DiskColor.Yellow)
            addIcon(0f, 0f, height, Icon.Edit)
        }

        /**
         * Loading first makes UserEnterNewName show and save this user's name rather than the
         * previous user's.
         */
        override fun action() {
            if (userId != root.prefs.userId) {
                root.prefs = Users.loadUserPrefs(userId, root.ctx)
            }
            root.changeActiveScreenToNewOfClass(UserEnterNewName::class.java)
        }
    }

    private class SelectUserButton(refNode: Node, private val root : AppRoot, private val userId : Int,
                                   x : Float, y : Float, height : Float)
        : Button(refNode, x, y, height) {

        private val userExists = (Users.userNamesTex[userId] != null)

        init {
            addColorDisk(0f, 0f, height, DiskColor.Yellow)
            addIcon(0f, 0f, height, if (userExists) Icon.User else Icon.UserAdd)
        }

        override fun action() {
            if (userId != root.prefs.userId) {
                root.prefs = Users.loadUserPrefs(userId, root.ctx)
            }
            val nscreen = if (root.prefs.asNew) SelectLanguage::class.java else MainMenu::class.java
            root.changeActiveScreenToNewOfClass(nscreen)
        }
    }
}
