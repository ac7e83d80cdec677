package com.wellaren.animaltyping.lesson

import android.content.Context

import com.wellaren.animaltyping.BuildConfig
import com.wellaren.animaltyping.Cst
import com.wellaren.animaltyping.R
import com.wellaren.animaltyping.animal.AnimalKind
import com.wellaren.animaltyping.keyboard.GeneralLayout
import com.wellaren.animaltyping.user.UserPreConfig
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.getBooleanArrayOrNull
import com.wellaren.coqlib.getBooleanOrNull
import com.wellaren.coqlib.getIntArrayOrNull
import com.wellaren.coqlib.getIntOrNull
import com.wellaren.coqlib.getStringArrayOrNull
import com.wellaren.coqlib.getStringOrNull
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.readAssetsString
import com.wellaren.coqlib.graph.Texture

import java.util.Objects

import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

import org.json.JSONObject

/**
 * Built only through the companion invoke; the optional per-lesson arrays may be null or shorter
 * than the lesson count and are padded below.
 */
class LessonSet private constructor(
    setData: SetData,
    val animal: AnimalKind,
    val asKid: Boolean,
    private val fileNames: Array<String>,
    private val displayNames: Array<String>,
    goals: IntArray?,
    caseSensitives: BooleanArray?,
    needFullKeyboards : BooleanArray?,
    private val moveFingerIndex : Int?,
    private val placeFingerIndex: Int?,
    private val firstOptimizedIndex: Int?
) {
    val language = setData.language
    val name = setData.name
    val asCustom = setData.isCustom
    val setId = setData.id
    val displayName = setData.displayName
    private val path = setData.path
    val isStandardLesson = (name == standardName)
    /**
     * The lesson count is the shorter of the two name arrays, capped at 128, so entries beyond
     * that are ignored.
     */
    val size = min(min(fileNames.size, displayNames.size), maxLessonNumber)
    /**
     * While locked, sets named kid, intro or standard keep 4 playable lessons, and any other set
     * has none.
     */
    private val limitedSize = if ((name == kidName) || (name == introName) || (name == standardName)) 4 else 0
    /**
     * Missing goals become 40; e.g. size 6 with goals [30, 35] gives [30, 35, 40, 40, 40, 40]. A
     * longer array is kept as is, so every index below size is valid.
     */
    private val goals = if (goals == null) IntArray(size){defaultGoal} else{
        if (goals.size < size){
            goals + IntArray(size-goals.size){defaultGoal}
        }else goals
    }
    private val caseSensitives = if (caseSensitives == null) BooleanArray(size) else{
        if (caseSensitives.size < size){
            caseSensitives + BooleanArray(size-caseSensitives.size)
        }else caseSensitives
    }
    /**
     * Unlike case sensitivity, which pads with false, missing entries here default to true.
     */
    private val needFullKeyboards = if (needFullKeyboards == null) BooleanArray(size){true} else{
        if (needFullKeyboards.size < size){
            needFullKeyboards + BooleanArray(size-needFullKeyboards.size){true}
        }else needFullKeyboards
    }

    val isAccessible = isAccessible(name, asCustom)

    /** Number of lessons playable with the current unlock state. */
    private val effectiveSize: Int
        get() = when(name){
            // The flags live in the companion, so changing them affects every existing set at
            // once; e.g. a 20-lesson standard set exposes only indices 0..3 while
            // standardLessonUnlocked is false.
            standardName-> if (standardLessonUnlocked) size else limitedSize
            kidName, introName-> if (kidLessonUnlocked) size else limitedSize
            else-> if (allUnlocked) size else limitedSize
        }

    /**
     * Identity is the set id alone, which getLessonSets relies on to skip a set already collected
     * from another source.
     */
    override fun hashCode(): Int = Objects.hash(setId)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        val set = other as? LessonSet ?: return false
        return setId == set.setId
    }

    /**
     * Easy mode scales each goal by two thirds with integer division, e.g. 40 becomes 80 / 3 = 26.
     */
    fun getGoals(asEasy: Boolean): IntArray =
        goals.map { if (asEasy) it * 2 / 3 else it }.toIntArray()

    /**
     * Honours the unlock state, whereas getIsActiveInFull ignores it; an index that passes only
     * the second check is a locked lesson.
     */
    fun getIsActive(index: Int): Boolean = index >= 0 && index < effectiveSize

    fun getIsActiveInFull(index: Int): Boolean = index >= 0 && index < size

    /**
     * Returns null at the end of the playable range, including when the following lesson exists
     * but is locked.
     */
    fun getNextActiveIndex(index: Int): Int? {
        val next = index + 1
        return if (getIsActive(next)) next else null
    }

    fun getPreviousActiveIndex(index: Int): Int? {
        val previous = index - 1
        return if (getIsActive(previous)) previous else null
    }

    /**
     * If both indices match, the move-fingers message wins because it is checked first.
     */
    fun startupMessage(index: Int): Int? {
        if (moveFingerIndex != null && index == moveFingerIndex) return R.string.message_move_fingers
        if (placeFingerIndex != null && index == placeFingerIndex) return R.string.message_place_hands
        return null
    }

    /**
     * Picks text, frame, intensity and purchase flag by priority: a three-star finish of the last
     * playable lesson, then bad accuracy, then non-kid sets, then kid sets by new high score or a
     * random variant.
     */
    fun getEndMessageOf(index: Int, stars: Int, badAccuracy: Boolean, newHigh: Boolean): EndMessage {
        val nextIndex = index + 1
        val isLast = !getIsActive(nextIndex)
        // Three or more stars on the last playable lesson either asks to buy, when a locked lesson
        // follows, or congratulates on finishing the set with intensity 4.
        if (stars >= 3 && isLast) {
            // Next lesson exists but is locked.
            if (getIsActiveInFull(nextIndex)) {
                return EndMessage(Texture.getLocalizedString(R.string.message_end_buy_to_continue),
                    R.drawable.frame_orange, stars, true)
            }
            // The display name is spliced between two localized halves, so the result is wrapped
            // as a constant texture.
            val message = Language.localizedStringForCurrent(R.string.message_end_lesson_completed1) +
                    displayName + Language.localizedStringForCurrent(R.string.message_end_lesson_completed2)
            return EndMessage(Texture.getConstantString(message), R.drawable.frame_green, 4, false)
        }
        // Poor accuracy overrides the star count and lowers the intensity by one, never below 0.
        if (badAccuracy) {
            return EndMessage(Texture.getLocalizedString(R.string.message_end_bad_accuracy),
                Cst.errorFrameId, max(0, stars - 1), false)
        }
        if (!asKid) {
            // Two or more stars with a playable lesson after it show only a gray frame and no
            // text. Fewer stars, or exactly two on the last playable lesson, ask for more stars.
            return if (stars >= 2 && !isLast) EndMessage(null, Cst.textGrayFrameId, stars, false)
            else EndMessage(Texture.getLocalizedString(R.string.message_end_get_more_stars),
                Cst.errorFrameId, stars, false)
        }
        if (newHigh) {
            val resId = when(stars){
                0-> R.string.message_end_0stars_improve
                1-> R.string.message_end_1stars_improve
                2-> R.string.message_end_2stars_improve
                else-> R.string.message_end_3stars_improve
            }
            return EndMessage(Texture.getLocalizedString(resId), R.drawable.frame_green, stars, false)
        }
        // Without a new high score, kid sets pick one of two texts per star level at random. Any
        // count other than 0, 1 or 2 uses the top variants, and only 3 or more stars get the green
        // frame.
        val resId = when(stars){
            0-> if (Random.nextBoolean()) R.string.message_end_0stars_1 else R.string.message_end_0stars_2
            1-> if (Random.nextBoolean()) R.string.message_end_1stars_1 else R.string.message_end_1stars_2
            2-> if (Random.nextBoolean()) R.string.message_end_2stars_1 else R.string.message_end_2stars_2
            else-> if (Random.nextBoolean()) R.string.message_end_3stars_1 else R.string.message_end_3stars_2
        }
        val frameId = if (stars < 3) R.drawable.frame_lightgray else R.drawable.frame_green
        return EndMessage(Texture.getLocalizedString(resId), frameId, stars, false)
    }

    /**
     * An index at or beyond size logs an error and falls back to the set id plus the one-based
     * number, e.g. index 5 gives "<setId> 6".
     */
    fun getName(index: Int): String {
        if (index >= size) {
            printerror("Overflow for lesson name index $index.")
            return "$setId ${index + 1}"
        }
        return displayNames[index]
    }

    /**
     * Returns either the lesson text or an error text, so callers always receive a string.
     */
    fun getLessonContent(index: Int, ctx: Context): String {
        if (index >= effectiveSize) {
            printerror("Loading inactive lesson !?")
            return "Loading inactive lesson !?"
        }
        val pathOfLesson = getPathOfLesson(index)
        val errorMessage = "Cannot load lesson $pathOfLesson."
        // Custom sets are never read from assets here, so they always yield the error text.
        if (asCustom) {
            printerror(errorMessage)
            return errorMessage
        }
        var content = ctx.readAssetsString(pathOfLesson, false)?: run {
            printerror(errorMessage)
            return errorMessage
        }
        val length = content.length
        // Text over 2050 chars keeps only its first 2048 and gets an error prefix naming the
        // original length; e.g. a 3000-char lesson drops 952 chars.
        if (length > maxCharArraySize) {
            content = content.dropLast(length - 2048)
            content = "Error: lesson too long. Must be at most $maxCharArraySize chars (current size is $length). " + content
        }
        // This uses the original length, so the long and short checks never both apply. Text under
        // 10 chars gets an error prefix.
        return if (length < minCharArraySize) "Error: lesson too short. Must be at least $minCharArraySize chars. " + content
        else content
    }

    /**
     * There is no bound check; indices 0 until size are valid because the flag arrays were padded.
     */
    fun getCaseSensitive(index: Int): Boolean = caseSensitives[index]

    fun getNeedFullKeyboard(index: Int): Boolean = needFullKeyboards[index]

    /**
     * Falls back to the first lesson when the keyboard is not optimized or the JSON gave no
     * firstOptimizedIndex.
     */
    fun getDefaultFirstLessonId(withOptimizedKeyboard: Boolean): Int =
        if (withOptimizedKeyboard) firstOptimizedIndex ?: 0 else 0

    /**
     * E.g. path "fr/standard" and file name "L1" give "fr/standard/L1.txt".
     */
    private fun getPathOfLesson(index: Int): String = "$path/${fileNames[index]}.txt"

    /**
     * A null texture means no text. Intensity runs up to 4, and goBuy is set only when a locked
     * lesson follows.
     */
    data class EndMessage(
        val strTex: Texture?,
        val frameId: Int,
        val intensity: Int,
        val goBuy: Boolean
    )

    /**
     * jo is kept so that invoke can read the per-lesson fields later.
     */
    data class SetData(
        val id: String,
        val name: String,
        val displayName: String,
        val language: Language,
        val path: String,
        val isCustom: Boolean,
        val isAccessible: Boolean,
        val jo: JSONObject
    ) {
        /**
         * A set named coeur_a_corps is offered only when it is custom or the pre-configuration is
         * CoeurACorps; every other set passes.
         */
        fun availableInPreConfig(preConfig: UserPreConfig): Boolean =
            name != coeurACorps || isCustom || preConfig == UserPreConfig.CoeurACorps
    }

    companion object {
        private const val coeurACorps = "coeur_a_corps"
        private const val kidName = "kid"
        private const val introName = "intro"
        private const val standardName = "standard"
        private const val defaultGoal = 40

        private const val minCharArraySize = 10
        private const val maxCharArraySize = 1024 + 1024 + 2
        private const val maxLessonNumber = 128

        /**
         * Lite builds start locked. These flags are mutable and shared by all sets.
         */
        var kidLessonUnlocked = !BuildConfig.isLiteVersion
        var standardLessonUnlocked = !BuildConfig.isLiteVersion
        val allUnlocked: Boolean
            get() = kidLessonUnlocked && standardLessonUnlocked

        fun getCustomSetData(ctx: Context): List<SetData> {
            return emptyList()
        }

        /**
         * Lists the language folder and keeps the first path segment of each entry once. Each is
         * parsed as "<iso>/<set>"; entries whose descriptor fails to parse are dropped, and a
         * missing listing yields an empty list.
         */
        fun getAssetsSetDataForLanguage(language: Language, ctx:Context) : List<SetData> =
            language.iso.let{
                // A host may list nested paths ("standard/L1.txt"); the set is the first folder.
                ctx.assets.list(it)?.map { path -> path.substringBefore('/') }?.distinct()
                }?.mapNotNull {
                getSetData(getAssetPathFor(language, it), ctx)
            }?: emptyList()

        /**
         * Explicit paths come first, then named asset sets of the current language, and for
         * duplicate ids the first is kept. Only when neither source yields a set does it scan
         * every asset set of the current language.
         */
        fun getLessonSets(
            assetsSetNames: Set<String>?,
            extraSetPaths: Set<String>?,
            preConfig: UserPreConfig,
            layout: GeneralLayout,
            ctx: Context
        ): List<LessonSet>{
            val sets = mutableListOf<LessonSet>()
            extraSetPaths?.forEach {
                val setData = getSetData(it, ctx)?: return@forEach
                // This three-argument call resolves to the companion invoke, which returns null
                // for sets hidden by the pre-configuration or lacking names.
                LessonSet(setData, layout, preConfig)?.let{
                    if (!sets.contains(it)) sets.add(it)
                }
            }
            assetsSetNames?.forEach {
                val setData = getSetData(getAssetPathFor(Language.current,it), ctx)?: return@forEach
                LessonSet(setData, layout, preConfig)?.let{
                    if (!sets.contains(it)) sets.add(it)
                }
            }
            if (sets.isNotEmpty()) return sets
            getAssetsSetDataForLanguage(Language.current,ctx).forEach {
                LessonSet(it, layout, preConfig)?.let {
                    if (!sets.contains(it)) sets.add(it)
                }
            }
            if (sets.isEmpty()) printerror("No lesson set found for ${Language.current}.")
            return sets
        }


        /**
         * Custom sets, and any asset set other than kid, intro or standard, are accessible only
         * when both unlock flags are set.
         */
        private fun isAccessible(name:String, custom: Boolean): Boolean{
            return if (custom){
                allUnlocked
            }
            else{
                when(name){
                    kidName-> true
                    introName-> true
                    standardName-> true
                    else-> allUnlocked
                }
            }
        }

        /**
         * E.g. iso "fr" and set "standard" give "fr_standard_A"; custom sets end in "C".
         */
        private fun getSetId(language: Language, setName: String, asCustom: Boolean) =
            "${language.iso}_${setName}_${if(asCustom) "C" else "A"}"

        private fun getAssetPathFor(language: Language, setName: String) =
            "${language.iso}/${setName}"

        /**
         * The set name is the last path segment. The descriptor "<path>/<name>.json" must hold
         * "language" and "names", and any failure returns null.
         */
        private fun getSetData(path: String, ctx: Context): SetData?{
            val setName = path.substringAfterLast('/')
            if (setName.isEmpty()) return null
            val jsonData = ctx.readAssetsString(
                "$path/${setName}.json",
                setName != "htmls"
            )?: return null
            val isCustom = false
            val jo = JSONObject(jsonData)
            val languageIso = jo.getStringOrNull("language", true)?: kotlin.run {
                printerror("No language for lesson set $path.")
                return null
            }
            // The language comes from the descriptor, not from the folder the set was found in.
            val language = Language.getLanguageOfIso(languageIso)
            jo.getStringArrayOrNull("names", true)?: kotlin.run {
                printerror("No lesson names for lesson set $path.")
                return null
            }

            val displayName = jo.getStringOrNull("displayName", true)?: setName
            val id = getSetId(language, setName, isCustom)
            return SetData(id, setName, displayName, language, path, isCustom, isAccessible(setName, isCustom), jo)
        }

        /**
         * Only "names" is required; every other field is optional.
         */
        private operator fun invoke(setData: SetData, genLayout: GeneralLayout, preConfig: UserPreConfig): LessonSet?{
            if (!setData.availableInPreConfig(preConfig)) return null
            val jo = setData.jo
            val names = jo.getStringArrayOrNull("names", true)?: return null
            val goals = jo.getIntArrayOrNull("goals", true)
            val fileNamePrefix = jo.getStringOrNull("fileNamePrefix", true)
            val animalId = jo.getIntOrNull("animalId")
            val animal = AnimalKind.animalWithId(animalId?:5)
            val asKid = jo.getBooleanOrNull("asKid", true)?: false
            val placeFingerIndex = jo.getIntOrNull("placeFingerIndex")
            val moveFingerIndex = jo.getIntOrNull("moveFingerIndex")
            val firstOptimizedIndex = jo.getIntOrNull("firstOptimizedIndex")
            val caseSensitives = jo.getBooleanArrayOrNull("caseSensitives")
            val needFullKeyboards = jo.getBooleanArrayOrNull("needFullKeyboards")

            // Layout specific lesson names, e.g. "<layout>_names".
            val secondaryNames = jo.getStringArrayOrNull(genLayout.name+"_names")?: emptyArray()
            // With a prefix, file names are the prefix plus the one-based number, with the layout
            // name in front for lessons covered by "<layout>_names". E.g. prefix "L" and two
            // layout names give "<layout>L1", "<layout>L2", "L3". Without a prefix, file names
            // equal the display names.
            val fileNames = fileNamePrefix?.let{ prefix: String->
                Array(names.size){j->
                    if (j < secondaryNames.size) "${genLayout.name}$prefix"+(j+1) else "$prefix"+(j+1)
                }
            } ?: run{
                Array(names.size){j->
                    if (j < secondaryNames.size) secondaryNames[j] else names[j]
                }
            }
            // Layout-specific names replace the first entries, and any beyond the count of names
            // are ignored.
            val displayNames = if (secondaryNames.isEmpty()) names else{
                Array(names.size){j->
                    if (j < secondaryNames.size) secondaryNames[j] else names[j]
                }
            }
            return LessonSet(
                setData, animal, asKid,
                fileNames, displayNames,
                goals, caseSensitives, needFullKeyboards,
                moveFingerIndex, placeFingerIndex, firstOptimizedIndex
            )
        }
    }
}
