/*
 * Tracks per-user typing speed as (mean time, count) pairs for each character, for bigrams, and
 * for all characters together, persisted as JSON files through Scores. Construction loads a
 * bundled bigram dictionary for French or English and then the user's saved stats, seeding any
 * dictionary bigram not yet tracked. Each keystroke goes through add, which updates the three
 * means in memory only. submitChanges must be called to write them back. getOrderedChars reads the
 * character means and returns them normalized against a cutoff derived from their average.
 */
package com.wellaren.animaltyping.user

import android.content.Context
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.getDoubleOrNull
import com.wellaren.coqlib.getIntOrNull
import com.wellaren.coqlib.getStringArrayOrNull
import com.wellaren.coqlib.getStringOrNull
import com.wellaren.coqlib.printerror
import com.wellaren.coqlib.readAssetsString
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.Locale

class CharStats(private val userId: Int, val language: Language, private val ctx: Context) {

    companion object {
        private const val charJsonName = "char_stats.json"
        private const val bigramJsonName = "bigram_stats.json"
        /**
         * Stored among the characters in the char file to persist the overall mean; it cannot
         * clash with a typed character, whose keys are one char long.
         */
        private const val meanKey = "__mean__"
        /**
         * These caps are passed to adding: once a count reaches its cap, the mean becomes a moving
         * average that gives each new time a weight of 1/cap.
         */
        private const val maxCharCount = 60
        private const val maxBigrCount = 30
        private const val maxMeanCount = 500
        private const val maxLastWordsCount = 20
        private const val targetCharCount = 450
        private const val wordRepeatCount = 4

        private val allowedAccents = charArrayOf('ˆ','¨','´','ˋ')
        private val periods = charArrayOf('.', '?', '!')

        //-------------------------------------------------------------------------------
        //  Loading & saving
        //-------------------------------------------------------------------------------

        fun loadUserStringStats(userId: Int, language: Language, fileName: String, ctx: Context)
        : MutableMap<String, Pair<Float, Int>> {
            // A null from Scores yields an empty map; content that is not a JSON object makes
            // org.json throw JSONException, which is not caught here.
            val json = Scores.tryToGetFileContentFor(userId, language, fileName, ctx) ?: return mutableMapOf()
            val jObj = JSONObject(json)
            val map = mutableMapOf<String, Pair<Float, Int>>()
            for (key in jObj.keys()) {
                val vObj = jObj.getJSONObject(key)
                val count = vObj.getIntOrNull("count")
                val time = vObj.getDoubleOrNull("time")
                // An entry missing either field is logged and skipped rather than failing the
                // whole load.
                if (count == null || time == null) {
                    printerror("Missing count or time")
                    continue
                }
                map[key] = Pair(time.toFloat(), count)
            }
            return map
        }

        fun saveUserStringStats(userId: Int, language: Language, filename: String,
                                tcOfStr: Map<String, Pair<Float, Int>>, ctx: Context) {
            val jObj = JSONObject()
            for ((key, v) in tcOfStr) {
                val (time, count) = v
                val vObj = JSONObject()
                vObj.put("time", time.toDouble())
                vObj.put("count", count)
                jObj.put(key, vObj)
            }
            // Each key becomes an object with "time" and "count", the shape loadUserStringStats
            // reads back; toString(2) indents by two spaces.
            val str = jObj.toString(2)
            Scores.writeFileContent(str, userId, language, filename, ctx)
        }

        fun loadBigramDataList(language: Language, ctx: Context): List<BigramData>? {
            // Only French and English have a bundled dictionary; other languages get null, which
            // the constructor treats as an empty list.
            val filename = when (language) {
                Language.French -> "dict/bigrams_fr.json"
                Language.English -> "dict/bigrams_en.json"
                else -> return null
            }
            val out = ArrayList<BigramData>()
            val str = readAssetsString(ctx, filename = filename, printerror = true) ?: return null
            val json = JSONArray(str)
            for (i in 0 until json.length()) {
                val vObj = json.getJSONObject(i)
                // A single entry missing bigram, freq or words discards the entire list by
                // returning null.
                val bigram = vObj.getStringOrNull("bigram", printerror = true) ?: return null
                val freq = vObj.getIntOrNull("freq", printerror = true) ?: return null
                val words = vObj.getStringArrayOrNull("words", printerror = true) ?: return null
                out.add(BigramData(bigram, freq, words))
            }
            return out
        }
    }

    class BigramData(val bigram: String, val freq: Int, val words: Array<String>)

    class WeightedWord(val weight: Int, words: Array<String>)

    //-------------------------------------------------------------------------------

    private var totalWeight: Int = 0
    private var timeCountOfChar : MutableMap<String, Pair<Float, Int>> = mutableMapOf()
    private var timeCountOfBigram : MutableMap<String, Pair<Float, Int>> = mutableMapOf()
    private var timeCountMean : Pair<Float, Int> = Pair(1f, 0)
    private var weightedWordsOfBigram : Map<String, WeightedWord> = emptyMap()
    private var last = " " // previous typed char, lowercase
    private val lastWords : MutableList<String> = mutableListOf()

    private val frequencyAndWordsForBigram: Map<String, Pair<Int, Array<String>>>
    private val totalBigrFreqCount: Int
    /**
     * This block must stay above the next init block: Kotlin runs init blocks in declaration
     * order, and the next one reads frequencyAndWordsForBigram.
     */
    init {
        val list: List<BigramData> = loadBigramDataList(language, ctx) ?: emptyList()

        // If a bigram appears twice, associateBy keeps the later entry, while totalBigrFreqCount
        // still sums both frequencies.
        frequencyAndWordsForBigram = run {
            list.asSequence().map { it ->
                Pair(it.bigram, Pair(it.freq, it.words))
            }.associateBy({ it.first }, { it.second })
        }
        totalBigrFreqCount = list.sumOf { it.freq }
    }

    init {
        timeCountOfBigram = loadUserStringStats(userId, language, bigramJsonName, ctx)
        timeCountOfChar = loadUserStringStats(userId, language, charJsonName, ctx)
        // Restores the overall mean from the entry written by submitChanges. The default (1f, 0)
        // has count 0, so the first adding replaces the placeholder 1f with the first time.
        timeCountOfChar[meanKey]?.let { timeCountMean = it }

        var needSave = false
        // If this is first usage, and we have premade bigrams:
        // - Initialize list of bigrams:
        if (timeCountOfBigram.isEmpty() && frequencyAndWordsForBigram.isNotEmpty()) {
            timeCountOfBigram = frequencyAndWordsForBigram
                .map { Pair(it.key, Pair(1f, 0)) }.toMap().toMutableMap()
        }
        // - Add bigrams from dict:
        for (b in frequencyAndWordsForBigram.keys) {
            // Dictionary bigrams missing from the saved stats are added at (1f, 0), and the files
            // are rewritten only if at least one was added.
            if (! timeCountOfBigram.contains(b)) {
                timeCountOfBigram[b] = Pair(1f, 0)
                needSave = true
            }
        }
        if (needSave) submitChanges()
    }

    fun submitChanges() {
        // The mean is put into the char map before saving, so it is written to the same file as
        // the characters.
        timeCountOfChar[meanKey] = timeCountMean
        saveUserStringStats(userId, language, charJsonName, timeCountOfChar, ctx)
        saveUserStringStats(userId, language, bigramJsonName, timeCountOfBigram, ctx)
    }

    // Returns (chars with their normalized time, 100, max time in milliseconds).
    fun getOrderedChars(): Triple<List<Pair<String, Float>>, Int, Int> {

        // - Keep only chars seen more than 10 times (mean key excluded):
        val map = mutableMapOf<String,  Pair<Float, Int>>()
            .apply {
                for ((k, v) in timeCountOfChar) {
                    // Keys with 10 or fewer samples are left out, as is the stored overall mean.
                    if (v.second > 10 && k != meanKey) {
                        this[k] = v
                    }
                }
            }

        // - Mean:
        var totalCount = 0f
        // totalCount sums mean times, not counts, so dividing it by the map size gives the average
        // of the per-char means.
        for ((_, v) in map) {
            totalCount += v.first
        }
        // max is 2.5 times that average minus 0.1, clamped to 0.2..2.6 seconds; an average of 0.3
        // gives 0.65. With no qualifying chars, the size is coerced to 1 and the sum is 0, so max
        // becomes 0.2.
        val max = minOf(totalCount / map.size.coerceAtLeast(1) * 2.5f - 0.1f, 2.6f).coerceAtLeast(0.2f)

        val min = 0.1f
        val l = max - min
        val list = map.toList()
            .map {
                // Maps 0.1 to 0 and max to 1; with max 0.65, a mean of 0.3 gives 0.2 / 0.55 ≈
                // 0.36. Values outside that span are not clamped.
                val lt = (it.second.first - min) / l
                Pair(it.first, lt)
            }
        val allCount = 100
        return Triple(list, allCount, (max * 1000f).toInt())
    }

    //-------------------------------------------------------------------------------

    fun add(normalized: Char, time: Float, modAdded: Boolean) {
        // With modAdded the time becomes min(t, 0.7t + 0.03), so 0.2 becomes 0.17, while any time
        // up to 0.1 is left unchanged.
        val charStr = normalized.toString()
        val char = charStr.lowercase(Locale.ROOT)
        // last starts as a space, so the first key typed forms a bigram that begins with
        // whitespace and is not counted.
        val bigram = last + char
        last = char

        // Chars typed with a modifier get a reduced duration.
        val time = if (modAdded) minOf(time, time * 0.7f + 0.03f) else time

        // ### Char mean ###
        timeCountMean = timeCountMean.adding(time, maxMeanCount)

        // ### Char ###
        /** [Pair<b,c>] where b = mean duration and c = nb times it occurred. */
        val tbc: Pair<Float, Int>? = timeCountOfChar[char]
        // A first occurrence starts at (time, 1), the same result adding would give from a zero
        // count.
        if (tbc != null) timeCountOfChar[char] = tbc.adding(time, maxCharCount)
        else timeCountOfChar[char] = Pair(time, 1)

        // ### Bigram ###
        if (char[0].isWhitespace() || bigram[0].isWhitespace()) {
            // No bigram when one of the two chars is a whitespace
        } else if (frequencyAndWordsForBigram.isEmpty()) {
            // Without a dictionary, any non-whitespace bigram is learned, up to 300 distinct ones;
            // after that, new bigrams are dropped while known ones keep updating.
            val tbc = timeCountOfBigram[bigram]
            if (tbc != null) {
                timeCountOfBigram[bigram] = tbc.adding(time, maxBigrCount)
            } else {
                // Caps the number of tracked bigrams
                if (timeCountOfBigram.size < 300)
                    timeCountOfBigram[bigram] = Pair(time, 1)
            }
        } else {
            // With a dictionary, only bigrams already in the map are updated, so pairs outside the
            // dictionary are never tracked.
            val tbc = timeCountOfBigram[bigram]
            if (tbc != null) {
                timeCountOfBigram[bigram] = tbc.adding(time, maxBigrCount)
            }
        }
    }

    /** Returns the (mean duration, count) pair with [time] added to the mean,
     * the count being capped at [maxCount]. */
    private fun Pair<Float, Int>.adding(time: Float, maxCount: Int): Pair<Float, Int> {
        val count =
            if (second < maxCount) second + 1
            else second
        // Incremental mean: (0.5, 2) plus 0.8 gives count 3 and mean (0.5·2 + 0.8)/3 = 0.6. At the
        // cap the count stays fixed, so with cap 60, (0.5, 60) plus 0.8 gives (0.5·59 + 0.8)/60 ≈
        // 0.505.
        val result = ((first * (count - 1)) + time) / count
        return Pair(result, count)
    }
}
