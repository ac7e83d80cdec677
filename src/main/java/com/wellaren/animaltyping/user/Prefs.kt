/*
 * Keeps one user's settings in a SharedPreferences file of their own, named from userId, with one
 * private UserKey constant per stored key. Each property reads its key on every get and writes it
 * on every set through its own editor and apply(). Enum settings are stored by name and rebuilt
 * with valueOf, and nullable settings remove their key when set to null. Creating Prefs with asNew
 * wipes the file and stores the default options, and setToConfig wipes it again before writing a
 * preset. The setToNext functions cycle bubble, theme and ghost, and the ghost cycle walks the
 * other user slots 0 to 7 found in Users.userNamesTex.
 */
package com.wellaren.animaltyping.user

import android.content.Context
import android.content.SharedPreferences
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.animal.AnimalKind
import com.wellaren.animaltyping.keyboard.FingerColor
import com.wellaren.animaltyping.keyboard.FingerZone
import com.wellaren.animaltyping.keyboard.KeyboardType
import com.wellaren.animaltyping.keyboard.Layout
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.graph.Texture
import com.wellaren.coqlib.maths.containsFlag
import com.wellaren.coqlib.maths.serialized
import com.wellaren.coqlib.maths.unserialized
import com.wellaren.coqlib.maths.unserializedAsFloatArray
import com.wellaren.coqlib.printerror

/**
 * When asNew is true the init block below wipes this user's file before anything else reads it,
 * and nameTex is kept only in memory as the current name texture.
 */
class Prefs(
    val userId: Int,
    nameTex: Texture,
    asNew: Boolean,
    ctx: Context,
) {
    /**
     * Each key string is the name under which a value is persisted, so changing one leaves the
     * value stored under the old string unread.
     */
    private enum class UserKey(val key: String) {
        Ghost("user_ghost"),
        Options("user_options"),

        Language("user_language"),
        KeyboardLayout("user_keyboard_layout"),
        KeyboardType("user_keyboard_type"),

        FingerZone("user_finger_zone"),
        FingerColor("user_finger_color"),
        Theme("user_theme"),
        ShownResult("user_shown_result"),

        UserPreConfig("user_pre_config"),

        Bubble("user_bubble"),
        OtherId("user_other_id"),

        SessionTime("user_session_time"),
        CharSpacing("user_char_spacing"),
        CharSizing("user_char_sizing"),
        VisibleSpace("user_visible_space"),
        SpeechRate("user_speech_rate"),
        AnimalId("user_animal_id"),

        LastLessonSet("user_last_lesson_set"),
        LastLessonId("user_last_lesson_id"),

        FontId("user_font_id"),
        LastSeenVersion("user_last_seen_version"),

        SoundVolumes("user_sound_volumes"),

        MKCtoFinger("user_mkc_to_finger"),
        FingerToColor("user_finger_to_color"),

        AssetsLessonSetNames("user_assets_lesson_set_names"),
        ExtraLessonSetPaths("user_extra_lesson_set_paths"),
    }

    companion object {
        /**
         * For example, userId 3 gives the file "user_3_prefs", so each user slot has a separate
         * file.
         */
        fun getUserPrefsName(userId: Int): String = "user_${userId}_prefs"
    }

    /**
     * Stays true until a rename attempt succeeds or targets the default user, at which point
     * tryToChangeNameAndSave sets it to false.
     */
    var asNew: Boolean = asNew
        private set

    var nameTex: Texture = nameTex
        private set

    private val sharedPrefs: SharedPreferences = ctx.getSharedPreferences(
        getUserPrefsName(userId),
        Cst.sharedPrefsMode
    )

    /**
     * Each call commits on its own. apply() updates the in-memory values at once and writes to
     * disk later, so a getter called right after sees the new value.
     */
    private fun putString(userKey: UserKey, value: String) {
        val editor = sharedPrefs.edit()
        editor.putString(userKey.key, value)
        editor.apply()
    }

    private fun removeObjectOf(userKey: UserKey) {
        val editor = sharedPrefs.edit()
        editor.remove(userKey.key)
        editor.apply()
    }

    /**
     * Returns whether the rename attempt is finished, paired with a string resource for the
     * message. Whitespace is stripped first, so " Ana Lu " becomes "AnaLu", and only then checked
     * for emptiness and clashes.
     */
    fun tryToChangeNameAndSave(newName: String, ctx: Context): Pair<Boolean, Int> {
        // User 0 is never renamed, yet the result is true so the caller treats the attempt as
        // finished, and asNew is cleared either way.
        if (userId == 0) {
            printerror("Cannot rename default user.")
            asNew = false
            return true to R.string.error
        }
        val name = newName.filter { !it.isWhitespace() }
        if (name.isEmpty())
            return false to R.string.error_empty
        // Refuse a name already used by another user
        for (i in 1 until 8) {
            if (userId != i) {
                val texture = Users.userNamesTex[i]
                if (texture != null && name == texture.name)
                    return false to R.string.error_user_exists
            }
        }
        // The new texture is built before the Users registry is updated, and asNew is cleared only
        // after both succeed.
        nameTex = Texture.getConstantString(name)
        Users.setUserOrChangeName(userId, nameTex, ctx)
        asNew = false
        return true to R.string.save_done
    }

    /**
     * An absent key means Standard. The setter is private, so the value only changes through
     * setToConfig.
     */
    var preConfig: UserPreConfig
        get() {
            val name = sharedPrefs.getString(UserKey.UserPreConfig.key, null)
            return if (name == null) UserPreConfig.Standard
            else UserPreConfig.valueOf(name)
        }
        private set(value) {
            putString(UserKey.UserPreConfig, value.name)
        }

    /**
     * clear() must run before preConfig is written, or it would erase the preset name. For any
     * config other than CoeurACorps the file is left empty apart from preConfig, so options reads
     * 0 and not the new-user defaults.
     */
    fun setToConfig(config: UserPreConfig) {
        clear()
        preConfig = config
        when (config) {
            UserPreConfig.CoeurACorps -> {
                options = Option.coeurACorpsOptions
                bubble = Bubble.Letter
                visibleSpace = '\u23b5'
                language = Language.French
                layout = Layout.Azerty
                sessionTime = 10
                theme = Theme.White
                charSizingFactor = 0.8f
                charSpacingFactor = 0.47f
                fontResId = com.wellaren.animaltyping.lite.R.font.luciole
                fingerZone = FingerZone.IndexMiddle
                fingerColor = FingerColor.FourFingers
                // Five volumes are serialized into one string by the soundVolumes setter.
                soundVolumes = floatArrayOf(0.05f, 0.03f, 0.35f, 0.11f, 0.35f)
                assetLessonSetNames = setOf("coeur_a_corps")
                extraLessonSetPaths = null
            }

            else -> {}
        }
    }

    /**
     * This and the following three enum properties share one pattern: an absent key reads as null,
     * meaning nothing chosen yet, and assigning null removes the key.
     */
    var language: Language?
        get() {
            val name = sharedPrefs.getString(UserKey.Language.key, null)
            return if (name == null) null else Language.valueOf(name)
        }
        set(value) {
            if (value != null)
                putString(UserKey.Language, value.name)
            else
                removeObjectOf(UserKey.Language)
        }

    var layout: Layout?
        get() {
            val name = sharedPrefs.getString(UserKey.KeyboardLayout.key, null)
            return if (name == null) null else Layout.valueOf(name)
        }
        set(value) {
            if (value != null)
                putString(UserKey.KeyboardLayout, value.name)
            else
                removeObjectOf(UserKey.KeyboardLayout)
        }

    var keyboardType: KeyboardType?
        get() {
            val name = sharedPrefs.getString(UserKey.KeyboardType.key, null)
            return if (name == null) null else KeyboardType.valueOf(name)
        }
        set(value) {
            if (value != null)
                putString(UserKey.KeyboardType, value.name)
            else
                removeObjectOf(UserKey.KeyboardType)
        }

    var fingerZone: FingerZone?
        get() {
            val name = sharedPrefs.getString(UserKey.FingerZone.key, null)
            return if (name == null) null else FingerZone.valueOf(name)
        }
        set(value) {
            if (value != null)
                putString(UserKey.FingerZone, value.name)
            else
                removeObjectOf(UserKey.FingerZone)
        }

    var fingerColor: FingerColor?
        get() {
            val name = sharedPrefs.getString(UserKey.FingerColor.key, null)
            return if (name == null) null else FingerColor.valueOf(name)
        }
        set(value) {
            if (value != null)
                putString(UserKey.FingerColor, value.name)
            else
                removeObjectOf(UserKey.FingerColor)
        }

    /**
     * A bit set of flags, read with containsFlag, where an absent key reads as 0 with no flag set.
     * For example, setToNextGhost tests the 64 bit.
     */
    var options: Long
        get() = sharedPrefs.getLong(UserKey.Options.key, 0L)
        set(value) {
            val editor = sharedPrefs.edit()
            editor.putLong(UserKey.Options.key, value)
            editor.apply()
        }

    /**
     * Initializers and init blocks run in source order, so sharedPrefs, declared above, already
     * exists here. Clearing first drops whatever an earlier user left in this slot's file.
     */
    init {
        if (asNew) {
            clear()
            options = Option.defaultNewUserOptions
        }
    }

    /**
     * Stats is shown when nothing is stored.
     */
    var shownResult: ShownResult
        get() {
            val name = sharedPrefs.getString(UserKey.ShownResult.key, null)
            return if (name == null) ShownResult.Stats else ShownResult.valueOf(name)
        }
        set(value) {
            putString(UserKey.ShownResult, value.name)
        }

    /**
     * Toggles between NoBubble and Letter, and any other stored bubble also goes to NoBubble. It
     * returns the value read back after storing.
     */
    fun setToNextBubble(): Bubble {
        bubble = when (bubble) {
            Bubble.NoBubble -> Bubble.Letter
            else -> Bubble.NoBubble
        }
        return bubble
    }

    var bubble: Bubble
        get() {
            val name = sharedPrefs.getString(UserKey.Bubble.key, null)
            return if (name == null) Bubble.NoBubble else Bubble.valueOf(name)
        }
        private set(value) {
            putString(UserKey.Bubble, value.name)
        }

    /**
     * The order is Green, White, Whitewhite, Black, then back to Green. Blackwhite is never
     * reached by this cycle and also leads to Green. Because the when is used as a value it must
     * cover every Theme.
     */
    fun setToNextTheme(): Theme {
        theme = when (theme) {
            Theme.Green -> Theme.White
            Theme.White -> Theme.Whitewhite
            Theme.Whitewhite -> Theme.Black
            Theme.Blackwhite,
            Theme.Black -> Theme.Green
        }
        return theme
    }

    var theme: Theme
        get() {
            val name = sharedPrefs.getString(UserKey.Theme.key, null)
            return if (name == null) Theme.Green else Theme.valueOf(name)
        }
        private set(value) {
            putString(UserKey.Theme, value.name)
        }

    /**
     * Cycles Goal, Mean, Best, then each other existing user in slot order, then Platinum if
     * options has the 64 flag (NoGhost otherwise), then NoGhost and Goal. With no other user the
     * Best step skips straight to Platinum or NoGhost.
     */
    fun setToNextGhost() {
        ghost = when (ghost) {
            Ghost.Goal -> Ghost.Mean
            Ghost.Mean -> Ghost.Best
            Ghost.Best -> {
                // Resetting otherId makes the search start just after this user's own slot, so the
                // first other user found comes next.
                otherId = null
                nextOtherUserId()
                when (otherId) {
                    null -> {
                        if (containsFlag(options, 64L)) Ghost.Platinum
                        else Ghost.NoGhost
                    }

                    else -> Ghost.User
                }
            }

            Ghost.User -> {
                // True once the search has passed this user's slot or found no one, which ends the
                // run of user ghosts.
                val isBackToStart = nextOtherUserId()
                if (isBackToStart) {
                    if (containsFlag(options, 64L)) Ghost.Platinum
                    else Ghost.NoGhost
                } else Ghost.User
            }

            Ghost.Platinum -> Ghost.NoGhost
            Ghost.NoGhost -> Ghost.Goal
        }
    }

    var ghost: Ghost
        get() {
            val name = sharedPrefs.getString(UserKey.Ghost.key, null)
            return if (name == null) Ghost.defaultGhost else Ghost.valueOf(name)
        }
        private set(value) {
            putString(UserKey.Ghost, value.name)
        }

    /**
     * contains() is checked first because 0 is a valid user slot and must differ from no stored
     * id.
     */
    var otherId: Int?
        get() {
            return if (sharedPrefs.contains(UserKey.OtherId.key))
                sharedPrefs.getInt(UserKey.OtherId.key, 0)
            else null
        }
        private set(value) {
            if (value != null) {
                val editor = sharedPrefs.edit()
                editor.putInt(UserKey.OtherId.key, value)
                editor.apply()
            } else
                removeObjectOf(UserKey.OtherId)
        }

    /**
     * Searches slots circularly from the slot after otherId, or after userId when none is stored,
     * skipping this user. It stops at the first slot holding a name texture. Example with userId 2
     * and users at 0, 2 and 5: from otherId 5 it reaches 0 and returns false. From 0 it passes 2,
     * sets ret, stops at 5 and returns true.
     */
    private fun nextOtherUserId(): Boolean {
        var ret = false
        val id = otherId ?: userId
        var next = (id + 1) % 8
        while (true) {
            if (next == userId) // Skip current user
                ret = true
            else if (Users.userNamesTex[next] != null) {
                otherId = next
                break
            }
            next = (next + 1) % 8
            // Getting back to the starting slot means every other slot is empty, so otherId is
            // cleared.
            if (next == id) {
                otherId = null // No other user than current
                ret = true
                break
            }
        }
        return ret
    }

    /**
     * Held in minutes, as sessionTimeSec shows, and an absent key reads as null.
     */
    var sessionTime: Int?
        get() {
            return if (sharedPrefs.contains(UserKey.SessionTime.key))
                sharedPrefs.getInt(UserKey.SessionTime.key, 20)
            else null
        }
        set(value) {
            if (value != null) {
                val editor = sharedPrefs.edit()
                editor.putInt(UserKey.SessionTime.key, value)
                editor.apply()
            } else
                removeObjectOf(UserKey.SessionTime)
        }

    /**
     * For example, 10 minutes gives 600f seconds.
     */
    val sessionTimeSec: Float? get() = sessionTime?.let { (it * 60).toFloat() }

    /**
     * Nullable factor, where null means unset. The CoeurACorps preset stores 0.47f here and 0.8f
     * for the sizing factor.
     */
    var charSpacingFactor: Float?
        get() {
            return if (sharedPrefs.contains(UserKey.CharSpacing.key))
                sharedPrefs.getFloat(UserKey.CharSpacing.key, 0.25f)
            else null
        }
        set(value) {
            if (value != null) {
                val editor = sharedPrefs.edit()
                editor.putFloat(UserKey.CharSpacing.key, value)
                editor.apply()
            } else
                removeObjectOf(UserKey.CharSpacing)
        }

    var charSizingFactor: Float?
        get() {
            return if (sharedPrefs.contains(UserKey.CharSizing.key))
                sharedPrefs.getFloat(UserKey.CharSizing.key, 0.25f)
            else null
        }
        set(value) {
            if (value != null) {
                val editor = sharedPrefs.edit()
                editor.putFloat(UserKey.CharSizing.key, value)
                editor.apply()
            } else
                removeObjectOf(UserKey.CharSizing)
        }

    var visibleSpace: Char?
        get() {
            return if (sharedPrefs.contains(UserKey.VisibleSpace.key))
                (sharedPrefs.getString(UserKey.VisibleSpace.key, " ")?.first() ?: ' ')
            else null
        }
        set(value) {
            if (value != null) {
                val editor = sharedPrefs.edit()
                editor.putString(UserKey.VisibleSpace.key, value.toString())
                editor.apply()
            } else
                removeObjectOf(UserKey.VisibleSpace)
        }

    /**
     * An absent key reads as null, and the stored rate is returned as-is.
     */
    var speechRate: Float?
        get() = if (sharedPrefs.contains(UserKey.SpeechRate.key))
            sharedPrefs.getFloat(UserKey.SpeechRate.key, 0.5f)
        else null
        set(value) {
            if (value != null) {
                val editor = sharedPrefs.edit()
                editor.putFloat(UserKey.SpeechRate.key, value)
                editor.apply()
            } else
                removeObjectOf(UserKey.SpeechRate)
        }

    /**
     * Stored as a plain Int, and null means no animal has been picked.
     */
    var animalKindId: Int?
        get() {
            return if (sharedPrefs.contains(UserKey.AnimalId.key))
                sharedPrefs.getInt(UserKey.AnimalId.key, AnimalKind.Horse.ordinal)
            else null
        }
        set(value) {
            if (value != null) {
                val editor = sharedPrefs.edit()
                editor.putInt(UserKey.AnimalId.key, value)
                editor.apply()
            } else
                removeObjectOf(UserKey.AnimalId)
        }

    /**
     * An empty stored set reads back as null, so callers see no difference between empty and
     * unset. The set comes from SharedPreferences and should not be modified in place.
     */
    var assetLessonSetNames: Set<String>?
        get() = sharedPrefs
            .getStringSet(UserKey.AssetsLessonSetNames.key, null)
            ?.let { if (it.isNotEmpty()) it else null }
        set(value) {
            if (value != null) {
                val editor = sharedPrefs.edit()
                editor.putStringSet(UserKey.AssetsLessonSetNames.key, value)
                editor.apply()
            } else
                removeObjectOf(UserKey.AssetsLessonSetNames)
        }

    /**
     * Same handling as assetLessonSetNames. The preset sets this to null, which removes the key.
     */
    var extraLessonSetPaths: Set<String>?
        get() = sharedPrefs
            .getStringSet(UserKey.ExtraLessonSetPaths.key, null)
            ?.let { if (it.isNotEmpty()) it else null }
        set(value) {
            if (value != null) {
                val editor = sharedPrefs.edit()
                editor.putStringSet(UserKey.ExtraLessonSetPaths.key, value)
                editor.apply()
            } else
                removeObjectOf(UserKey.ExtraLessonSetPaths)
        }

    /**
     * Stores the lesson set identifier string as-is, and null removes it.
     */
    var lastLessonSetId: String?
        get() {
            return sharedPrefs.getString(UserKey.LastLessonSet.key, null)
        }
        set(value) {
            if (value != null)
                putString(UserKey.LastLessonSet, value)
            else
                removeObjectOf(UserKey.LastLessonSet)
        }

    var lastLessonId: Int?
        get() {
            return if (sharedPrefs.contains(UserKey.LastLessonId.key))
                sharedPrefs.getInt(UserKey.LastLessonId.key, 32)
            else null
        }
        set(value) {
            if (value != null) {
                val editor = sharedPrefs.edit()
                editor.putInt(UserKey.LastLessonId.key, value)
                editor.apply()
            } else
                removeObjectOf(UserKey.LastLessonId)
        }

    /**
     * Reads 0 when nothing was ever stored.
     */
    var lastSeenVersion: Int
        get() {
            return sharedPrefs.getInt(UserKey.LastSeenVersion.key, 0)
        }
        set(value) {
            val editor = sharedPrefs.edit()
            editor.putInt(UserKey.LastSeenVersion.key, value)
            editor.apply()
        }

    /**
     * Falls back to the luciole font resource, the same font the CoeurACorps preset writes
     * explicitly.
     */
    var fontResId: Int
        get() {
            return sharedPrefs.getInt(UserKey.FontId.key, com.wellaren.animaltyping.lite.R.font.luciole)
        }
        set(value) {
            val editor = sharedPrefs.edit()
            editor.putInt(UserKey.FontId.key, value)
            editor.apply()
        }

    /**
     * The array is kept as one string through the coqlib serialize helpers, so it round-trips
     * whole, with no per-element keys.
     */
    var soundVolumes: FloatArray?
        get() = sharedPrefs.getString(UserKey.SoundVolumes.key, null)?.let {
            unserializedAsFloatArray(it)
        }
        set(value) {
            if (value != null) {
                putString(UserKey.SoundVolumes, serialized(value))
            } else
                removeObjectOf(UserKey.SoundVolumes)
        }

    /**
     * Integer array saved as a serialized string in the same way, and null removes it.
     */
    var fingerIdOfMKC: IntArray?
        get() = sharedPrefs.getString(UserKey.MKCtoFinger.key, null)?.let {
            unserialized(it)
        }
        set(value) {
            if (value != null) {
                putString(UserKey.MKCtoFinger, serialized(value))
            } else
                removeObjectOf(UserKey.MKCtoFinger)
        }

    var colorIdOfFingerId: IntArray?
        get() = sharedPrefs.getString(UserKey.FingerToColor.key, null)?.let {
            unserialized(it)
        }
        set(value) {
            if (value != null) {
                putString(UserKey.FingerToColor, serialized(value))
            } else
                removeObjectOf(UserKey.FingerToColor)
        }

    /**
     * Wipes every key in this user's file, options and preConfig included, while asNew, nameTex
     * and userId in memory are unchanged.
     */
    fun clear() {
        val editor = sharedPrefs.edit()
        editor.clear()
        editor.apply()
    }
}
