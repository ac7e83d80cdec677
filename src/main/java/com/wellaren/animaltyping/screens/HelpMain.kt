/*
 * Builds the help menu screen: a title, a sliding menu of help topics, a button that opens an
 * email chooser for reporting a concern, and a button back to the main menu. Each topic entry
 * pairs a label with a help icon button. The button's HTML is read from the app assets when the
 * screen is built, in the current language first and then in English. A topic whose HTML cannot be
 * read gets no entry. Pressing a topic button makes a Help screen active, holding that HTML and
 * HelpMain as the screen to return to.
 */
package com.wellaren.animaltyping.screens

import android.content.Context
import android.content.Intent
import android.os.Build
import com.wellaren.animaltyping.AppRoot
import com.wellaren.animaltyping.Icon
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.nodes.GoToMainMenu
import com.wellaren.animaltyping.nodes.IconButton
import com.wellaren.animaltyping.nodes.StringAndButton
import com.wellaren.animaltyping.nodes.StringButton
import com.wellaren.animaltyping.nodes.TitleBloc
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.graph.DiskColor
import com.wellaren.coqlib.nodes.Button
import com.wellaren.coqlib.nodes.Node
import com.wellaren.coqlib.nodes.Screen
import com.wellaren.coqlib.nodes.SlidingMenu
import com.wellaren.coqlib.printwarning
import com.wellaren.coqlib.readAssetsString

class HelpMain(root: AppRoot) : Screen(root) {

    companion object {
        private const val blocHeight = 6.0f
        private const val menuWidth = 5.5f
        private const val menuHeight = 4.0f
        private const val boxHeight = 0.65f

        /**
         * Reads the asset at "<iso>/htmls/<name>.html", where iso is the current language's code.
         * It returns null only when the current language is English and its file is missing, or
         * when the English fallback read also gives null.
         */
        private fun tryToGetHtmlContent(htmlFileName: String, ctx: Context): String? {
            val content = ctx.readAssetsString(Language.current.iso + "/htmls/" + htmlFileName + ".html", false)
            if (content != null) {
                return content
            }
            printwarning("No $htmlFileName html file for ${Language.current}.")
            // When the current language is already English, a fallback would read the same path
            // again, so null is returned at once.
            if (Language.currentIs(Language.English)) {
                return null
            }
            // Fall back to the English version.
            return ctx.readAssetsString(Language.English.iso + "/htmls/" + htmlFileName + ".html")
        }

        fun getGoToHelpButton(
            ref: Node?,
            root: AppRoot,
            htmlFileName: String,
            backScreen: Class<out Screen>,
            x: Float,
            y: Float,
            height: Float,
            lambda: Float
        ): Button? {
            // The HTML is read once here and captured by the click lambda. A button already built
            // keeps the text it was created with, even if the language changes later.
            val htmlContent = tryToGetHtmlContent(htmlFileName, root.ctx) ?: run {
                printwarning("Cannot load $htmlFileName.")
                return null
            }
            return IconButton(
                ref,
                Icon.Help,
                root,
                { it.changeActiveScreen(Help(it, htmlContent, backScreen)) },
                x, y, height, lambda, diskColor = DiskColor.Blue)
        }

        /**
         * The chooser appears on top of the app, and the active screen is swapped for a fresh
         * MainMenu straight away. The code does not wait to learn whether an email was sent.
         */
        fun sendEmail(root: AppRoot) {
            val ctx = root.ctx
            // The body holds two localized prompts, then the app info and the Android SDK level
            // and device model, so the report arrives with the device details filled in.
            val email = ctx.getString(R.string.description_of_problem) + "\n\n\n" +
                    ctx.getString(R.string.check_spam) + "\n\n" +
                    "App Info: com.wellaren.animaltyping.lite, version: 3.24-lite (16)\n\n" +
                    "Android ${Build.VERSION.SDK_INT}, ${Build.MODEL}"
            val subject = ctx.getString(R.string.report_a_concern)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, email)
            ctx.startActivity(Intent.createChooser(intent, "Email to support@mail.example..."))
            root.changeActiveScreenToNewOfClass(MainMenu::class.java)
        }
    }

    val menu: SlidingMenu
    val goBack: Button

    init {
        TitleBloc(this)
        val bloc = Node(this, 0f, 0f, menuWidth, blocHeight, 10f)
        menu = SlidingMenu(bloc, 6, 0f, 1f, menuWidth, menuHeight, 1.3f, 0L)
        StringButton(bloc, root, R.string.report_a_concern, Companion::sendEmail, 0f, -1.7f, menuWidth, boxHeight, 10f, icon = Icon.EmailContact)
        goBack = GoToMainMenu(bloc, root, 0f, -2.6f, boxHeight, 8f, 3f)
        // Read once so that every topic row uses the menu's item width.
        val itemRelativeWidth = menu.itemRelativeWidth
        // Each topic button is built with no parent node and handed to StringAndButton. When the
        // HTML cannot be loaded, ?.let skips that topic, so the menu can hold fewer than four
        // entries.
        getGoToHelpButton(null, root, "touch_typing", HelpMain::class.java, 0f, 0f, 1f, 10f)?.let { menu.addItem(StringAndButton(null, R.string.help_touch_typing, it, width = itemRelativeWidth)) }
        getGoToHelpButton(null, root, "lessons_sets", HelpMain::class.java, 0f, 0f, 1f, 10f)?.let { menu.addItem(StringAndButton(null, R.string.help_lessons_sets, it, width = itemRelativeWidth)) }
        getGoToHelpButton(null, root, "scores", HelpMain::class.java, 0f, 0f, 1f, 10f)?.let { menu.addItem(StringAndButton(null, R.string.help_scores, it, width = itemRelativeWidth)) }
        getGoToHelpButton(null, root, "options_shortcuts", HelpMain::class.java, 0f, 0f, 1f, 10f)?.let { menu.addItem(StringAndButton(null, R.string.help_options_shortcuts, it, width = itemRelativeWidth)) }
    }
}
