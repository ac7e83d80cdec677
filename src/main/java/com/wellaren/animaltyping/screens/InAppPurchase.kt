/*
 * Shows a screen that asks the user to get the full version, with a store button and a button back
 * to the main menu. BuildConfig.isAmazon decides both the store button's picture and its target
 * URI: one build opens the listing by ASIN, the other by package name. After trying to start the
 * store activity, the action always makes a fresh MainMenu the active screen. The escape action
 * reuses the main-menu button, so the back key and that button behave the same.
 */
package com.wellaren.animaltyping.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.BuildConfig
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.nodes.GoToMainMenu
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Escapable
import com.wellaren.coqlib.nodes.FramedString
import com.wellaren.coqlib.nodes.LanguageSurface
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.TiledSurface
import com.wellaren.coqlib.printdebug
import com.wellaren.coqlib.printerror

class InAppPurchase(val root: AppRoot) : Screen(root), Escapable {

    companion object {
        const val googleFullVersionPackageName = "com.wellaren.animaltyping"
        const val amazonFullVersionASIN = "B0CJLPDKYM"
    }

    private val goBack: Button

    private class GoToStoreFullVersion(ref: Node, val root: AppRoot) : Button(ref, 0f, 0f, 2f, 6f) {
        init {
            if (BuildConfig.isAmazon) {
                TiledSurface(
                    this,
                    R.drawable.animal_typing_icon,
                    0f, 0f, 1.75f,
                    flags = 1024L)
            } else {
                LanguageSurface(
                    this,
                    R.drawable.google_play,
                    0f, 0f, 1.5f,
                    flags = 1024L)
            }
        }

        override fun action() {
            val uri = if (BuildConfig.isAmazon) "amzn://apps/android?asin=$amazonFullVersionASIN"
            else "market://details?id=$googleFullVersionPackageName"
            printdebug("going to $uri.")
            // NO_HISTORY keeps the store activity out of the back stack once the user leaves it.
            // MULTIPLE_TASK together with NEW_DOCUMENT opens it in its own task.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            )
            // startActivity throws ActivityNotFoundException when no installed app handles the URI
            // scheme. The error is only logged, so the user gets no visible message.
            try {
                root.ctx.startActivity(intent)
            } catch (anfe: ActivityNotFoundException) {
                printerror("Application not found.")
            }
            // Runs whether or not the store could be opened, so the user never returns to this
            // screen from the store.
            root.changeActiveScreenToNewOfClass(MainMenu::class.java)
        }
    }

    init {
        val bloc = Node(this, 0f, 0f, 8f, 6f, 10f)
        FramedString(
            bloc,
            Cst.textFrameId,
            Texture.getLocalizedString(R.string.purchase_to_continue),
            0f, 1.5f, 8f, 0.7f)
        GoToStoreFullVersion(bloc, root)
        goBack = GoToMainMenu(
            bloc,
            root,
            0f,
            -2f,
            0.6f,
            8f,
            4f)
    }

    override fun escapeAction() {
        goBack.action()
    }
}
