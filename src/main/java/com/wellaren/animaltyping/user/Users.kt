/*
 * Keeps up to eight user names and the stored choice of current user, and builds a Prefs for the
 * chosen user. Names live in one shared default preferences file. Slot 0 is the built-in default
 * user, whose name is localized and cannot be changed. Startup reads the names and picks the last
 * used user. For prefs older than version 16, it also imports names from the old preferences file
 * and deletes the old files. Adding, renaming and removing users keep the in-memory array and the
 * stored names in step.
 */
package com.wellaren.animaltyping.user

import android.content.Context
import androidx.core.content.edit
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.R
import com.wellaren.coqlib.CoqActivity
import com.wellaren.coqlib.printdebug
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.graph.Texture
import java.io.File
import kotlin.math.min

object Users {
    private const val defaultPrefsName = "default_prefs"
    private const val currentUserIdKey = "current_user_id"

    val userNamesTex = Array<Texture?>(8) { null }

    /**
     * Counts filled slots, including slot 0 once startup has set it.
     */
    val userCount: Int
        get() = userNamesTex.filterNotNull().count()

    fun initAndGetLastUserPrefs(ctx: CoqActivity): Prefs {
        userNamesTex[0] = Texture.getLocalizedString(R.string.user_default_name) // Fixed display name for Default user.
        val defPrefs = ctx.getSharedPreferences(defaultPrefsName, Cst.sharedPrefsMode)
        for (userId in 1..<8) {
            val userName = defPrefs.getString(userNameKey(userId), null)
            if (userName != null) {
                userNamesTex[userId] = Texture.getConstantString(userName)
            }
        }
        // Ids above 7 are capped to 7; if that slot has no name, the default user's Prefs are used
        // instead.
        val currentUserId = min(defPrefs.getInt(currentUserIdKey, 0), 7)
        val prefs = userNamesTex[currentUserId]?.let {
            Prefs(currentUserId, it, false, ctx)
        } ?: run {
            printerror("No name for last used user $currentUserId.")
            getDefUserPrefs(ctx)
        }
        // Runs after the current names are read, so old names only fill slots that are still
        // empty.
        if (prefs.lastSeenVersion < 16) {
            importOldUsersNames(ctx)
            clearOldPrefs(ctx)
        }
        return prefs
    }

    private fun importOldUsersNames(ctx: Context) {
        @Suppress("SpellCheckingInspection")
        val oldPrefs = ctx.getSharedPreferences("animalTypingPref", Cst.sharedPrefsMode)
        val defPrefs = ctx.getSharedPreferences(defaultPrefsName, Cst.sharedPrefsMode)
        for (userId in 1..<8) {
            if (userNamesTex[userId] == null) {
                val userName = oldPrefs.getString("user_name$userId", null)
                if (userName != null) {
                    printdebug("Found old user $userId as $userName.")
                    userNamesTex[userId] = Texture.getConstantString(userName)
                    defPrefs.edit {
                        putString(userNameKey(userId), userName)
                        apply()
                    }
                }
            }
        }
    }

    private fun clearOldPrefs(ctx: Context) {
        val prefsDir = File(ctx.filesDir.parentFile, "shared_prefs")
        val prefsFiles = prefsDir.listFiles() ?: return // Nothing to clean without a prefs directory.

        // Make sure that old prefs are cleaned properly.
        val result = File(prefsDir, "animalTypingPref" + ".xml").delete()
        printdebug("Did delete old prefs animalTypingPref : $result.")

        // The file list was taken before the delete above; every prefs file whose name has _best_
        // or _mean_ in it is removed.
        prefsFiles.forEach { file ->
            if (file.name.contains("_best_") || file.name.contains("_mean_")) {
                val result = file.delete()
                printdebug("File ${file.name} was deleted : $result.")
            }
        }
    }

    fun loadUserPrefs(userId: Int, ctx: CoqActivity): Prefs {
        // Remembered as the user to start with next time.
        ctx.getSharedPreferences(defaultPrefsName, Cst.sharedPrefsMode).edit { putInt(currentUserIdKey, userId) }
        // An id with no stored name still gets Prefs, under the placeholder name User plus the id,
        // with the third argument true.
        return userNamesTex[userId]?.let {
            Prefs(userId, it, false, ctx)
        } ?: run {
            val nameTex = Texture.getConstantString("User $userId")
            Prefs(userId, nameTex, true, ctx)
        }
    }

    private fun getDefUserPrefs(ctx: CoqActivity): Prefs {
        val nameTex = Texture.getLocalizedString(R.string.user_default_name)
        return Prefs(0, nameTex, false, ctx)
    }

    fun setUserOrChangeName(userId: Int, nameTex: Texture, ctx: Context) {
        // Slot 0 keeps its localized name, so changes to it are refused.
        if (userId == 0) {
            printerror("Trying to change default user name.")
            return
        }
        userNamesTex[userId] = nameTex
        val defPrefs = ctx.getSharedPreferences(defaultPrefsName, Cst.sharedPrefsMode)
        defPrefs.edit {
            // The Texture's name is what gets stored and read back at startup.
            putString(userNameKey(userId), nameTex.name)
            apply()
        }
    }

    /**
     * Remove user by id.
     */
    fun removeUser(toDeleteId: Int, ctx: Context) {
        Texture.getLocalizedString(R.string.error)

        // Make sure that user preference file is removed.
        val prefsDir = File(ctx.filesDir.parentFile, "shared_prefs")
        // The user's own prefs file is deleted first, then its lesson-set data, then the name in
        // memory and in the default prefs.
        File(prefsDir, Prefs.getUserPrefsName(toDeleteId) + ".xml").delete()

        Scores.clearAllLessonSetDataForUser(toDeleteId, ctx)

        userNamesTex[toDeleteId] = null

        val defPrefs = ctx.getSharedPreferences(defaultPrefsName, Cst.sharedPrefsMode)
        defPrefs.edit {
            remove(userNameKey(toDeleteId))
            apply()
        }
    }

    /**
     * For example, user 3 gives user_3_name.
     */
    private fun userNameKey(userId: Int) = "user_${userId}_name"
}
