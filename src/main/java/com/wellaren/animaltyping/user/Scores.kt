package com.wellaren.animaltyping.user

import android.content.Context
import com.wellaren.animaltyping.animal.AnimalKind
import com.wellaren.animaltyping.lesson.LessonResults
import com.wellaren.animaltyping.lesson.LessonSet
import com.wellaren.coqlib.Language
import com.wellaren.coqlib.printerror
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Scores and history of one user for the lessons of one set, kept as a JSON file under
 * ctx.filesDir: user_<id>/<iso>/scores_<setId>.json, beside the CharStats files.
 */
class Scores(val set: LessonSet, private val userId: Int, kidEasyMode: Boolean, optimizedLayout: Boolean, private val ctx: Context) {

	companion object {
		private const val setFilePrefix = "scores_"
		private const val maxHistoryCount = 100
		/** The mean score and the mean ghost weigh the last 10 runs. */
		private const val meanCount = 10

		private fun userDir(userId: Int, ctx: Context) = File(ctx.filesDir, "user_$userId")
		private fun fileFor(userId: Int, language: Language, fileName: String, ctx: Context) =
			File(userDir(userId, ctx), "${language.iso}/$fileName")
		/** Before version 8 the files lay flat in filesDir as <userId>_<iso>_<fileName>. */
		private fun oldFilesOf(userId: Int, language: Language, ctx: Context): List<File> {
			val prefix = "${userId}_${language.iso}_"
			return ctx.filesDir.listFiles()?.filter { it.isFile && it.name.startsWith(prefix) } ?: emptyList()
		}

		fun tryToGetFileContentFor(userId: Int, language: Language, fileName: String, ctx: Context): String? {
			val file = fileFor(userId, language, fileName, ctx)
			return if (file.isFile) file.readText() else null
		}

		fun writeFileContent(content: String, userId: Int, language: Language, fileName: String, ctx: Context) {
			val file = fileFor(userId, language, fileName, ctx)
			file.parentFile?.mkdirs()
			file.writeText(content)
		}

		/** Copies the old flat files into the user's folder; files already there are kept. */
		fun importOldData(userId: Int, language: Language, ctx: Context) {
			val prefix = "${userId}_${language.iso}_"
			for (old in oldFilesOf(userId, language, ctx)) {
				val target = fileFor(userId, language, old.name.removePrefix(prefix), ctx)
				if (!target.exists()) old.copyTo(target)
			}
		}

		fun deleteOldData(userId: Int, language: Language, ctx: Context) {
			oldFilesOf(userId, language, ctx).forEach { it.delete() }
		}

		/** Deletes the lesson scores of every set and language of the user; CharStats files stay. */
		fun clearAllLessonSetDataForUser(userId: Int, ctx: Context) {
			userDir(userId, ctx).listFiles()?.forEach { languageDir ->
				languageDir.listFiles()?.filter { it.name.startsWith(setFilePrefix) }?.forEach { it.delete() }
			}
		}

		/**
		 * Words (5 types) per minute: 100 types in 30 s give 40. Null without types or time.
		 */
		fun wpm(typeCount: Int, elapsedMS: Int): Int? =
			if (typeCount <= 0 || elapsedMS <= 0) null else (typeCount * 12000L / elapsedMS).toInt()

		private fun loadRecords(set: LessonSet, userId: Int, ctx: Context): MutableMap<Int, Record> {
			val records = mutableMapOf<Int, Record>()
			val json = tryToGetFileContentFor(userId, set.language, setFilePrefix + set.setId + ".json", ctx) ?: return records
			try {
				val jo = JSONObject(json)
				for (key in jo.keys()) records[key.toInt()] = Record(jo.getJSONObject(key))
			} catch (e: Exception) {
				printerror("Bad scores file for ${set.setId}: $e")
			}
			return records
		}
	}

	/** Best results of a lesson as shown in the lesson list. [stars] is 0..3, 4 for Platinum. */
	class Successes(val perfect: Boolean, val noKeyboard: Boolean, val animalId: Int, val stars: Int)

	class LessonScore(
		val stars: Int,
		val perfect: Boolean,
		val noKeyboard: Boolean,
		val isNewHighScore: Boolean,
		val realWpm: Int,
		val accuracy: Int,
		val wpm: Int,
		val meanWpm: Int,
		val bestWpm: Int,
		val goal: Int,
		val platine: Float,
		val bestAnimalKind: AnimalKind,
		val histWpms: List<Float>,
		val histRealWpms: List<Float>,
		val histPerfects: List<Boolean>,
		val didWin: Boolean?,
		val animalKind: AnimalKind?,
	)

	/** The stored data of one lesson. */
	private class Record() {
		var typeCount = 0
		val wpms = mutableListOf<Int>()
		val realWpms = mutableListOf<Int>()
		val perfects = mutableListOf<Boolean>()
		var bestWpm = 0
		var bestTimes: IntArray? = null
		var meanTimes: IntArray? = null
		var stars = 0
		var perfect = false
		var noKeyboard = false

		constructor(jo: JSONObject) : this() {
			typeCount = jo.optInt("typeCount")
			val hist = jo.optJSONArray("history") ?: JSONArray()
			for (i in 0 until hist.length()) {
				val h = hist.getJSONArray(i)
				wpms.add(h.getInt(0)); realWpms.add(h.getInt(1)); perfects.add(h.getBoolean(2))
			}
			bestWpm = jo.optInt("bestWpm")
			bestTimes = jo.optJSONArray("bestTimes")?.toIntArray()
			meanTimes = jo.optJSONArray("meanTimes")?.toIntArray()
			stars = jo.optInt("stars")
			perfect = jo.optBoolean("perfect")
			noKeyboard = jo.optBoolean("noKeyboard")
		}

		private fun JSONArray.toIntArray() = IntArray(length()) { getInt(it) }

		val meanWpm: Int get() = wpms.takeLast(meanCount).let { if (it.isEmpty()) 0 else it.sum() / it.size }

		fun toJSON(): JSONObject = JSONObject().apply {
			put("typeCount", typeCount)
			put("history", JSONArray().apply {
				for (i in wpms.indices) put(JSONArray().put(wpms[i]).put(realWpms[i]).put(perfects[i]))
			})
			put("bestWpm", bestWpm)
			bestTimes?.let { put("bestTimes", JSONArray(it.toList())) }
			meanTimes?.let { put("meanTimes", JSONArray(it.toList())) }
			put("stars", stars)
			put("perfect", perfect)
			put("noKeyboard", noKeyboard)
		}
	}

	private val records = loadRecords(set, userId, ctx)
	private var goals = set.getGoals(kidEasyMode && set.asKid)
	private val firstLessonId = set.getDefaultFirstLessonId(optimizedLayout)

	private fun save() {
		val jo = JSONObject()
		for ((id, record) in records) jo.put(id.toString(), record.toJSON())
		writeFileContent(jo.toString(), userId, set.language, setFilePrefix + set.setId + ".json", ctx)
	}

	/** Easy mode lowers the goals of kid sets only. */
	fun updateGoalsWithEasy(easy: Boolean) {
		goals = set.getGoals(easy && set.asKid)
	}

	fun goalOf(lessonId: Int): Int = goals.getOrElse(lessonId) { goals.lastOrNull() ?: 40 }

	/** Platinum asks half as much again as the goal: goal 40 gives 60. */
	fun platinumWpmOf(lessonId: Int): Int = goalOf(lessonId) * 3 / 2

	/** 3 stars at the goal, 2 from two thirds of it, 1 from one third, 4 at platinum. */
	private fun starsFor(lessonId: Int, wpm: Int): Int {
		val goal = goalOf(lessonId)
		return when {
			wpm >= platinumWpmOf(lessonId) -> 4
			wpm >= goal -> 3
			wpm * 3 >= goal * 2 -> 2
			wpm * 3 >= goal -> 1
			else -> 0
		}
	}

	/** Best stars of the lesson, 0 when not passed. Ids before the first lesson count as passed. */
	fun passedLevelOf(lessonId: Int): Int = if (lessonId < 0) 4 else records[lessonId]?.stars ?: 0

	fun meanWpmOf(lessonId: Int): Int = records[lessonId]?.meanWpm ?: 0

	fun bestWpmOf(lessonId: Int): Int = records[lessonId]?.bestWpm ?: 0

	fun totalStars(): Int = records.values.sumOf { it.stars }

	fun successsesOf(lessonId: Int): Successes {
		val record = records[lessonId] ?: return Successes(false, false, AnimalKind.grayAnimalId, 0)
		val animalId = if (record.wpms.isEmpty()) AnimalKind.grayAnimalId else AnimalKind.animalWithSpeed(record.bestWpm, set.asKid).ordinal
		return Successes(record.perfect, record.noKeyboard, animalId, record.stars)
	}

	/** Speeds, scores and perfect marks of the past runs, oldest first. */
	fun getHistoryOf(lessonId: Int): Triple<List<Float>, List<Float>, List<Boolean>> {
		val record = records[lessonId] ?: return Triple(emptyList(), emptyList(), emptyList())
		return Triple(record.realWpms.map { it.toFloat() }, record.wpms.map { it.toFloat() }, record.perfects.toList())
	}

	/**
	 * Percentage of the lessons from the first one of the layout that earned a star; null while
	 * no lesson of the set was played.
	 */
	fun completionPercentage(): Int? {
		if (records.values.none { it.wpms.isNotEmpty() }) return null
		val count = set.size - firstLessonId
		if (count <= 0) return null
		return (firstLessonId until set.size).count { passedLevelOf(it) > 0 } * 100 / count
	}

	fun setTypeCountsIfNot(lessonId: Int, typeCount: Int) {
		val record = records.getOrPut(lessonId) { Record() }
		if (record.typeCount == 0) record.typeCount = typeCount
	}

	fun getMeanAndBestGhostsOf(lessonId: Int): Pair<IntArray?, IntArray?> =
		records[lessonId].let { Pair(it?.meanTimes, it?.bestTimes) }

	/** Best ghost of the same lesson for another user, read from that user's file. */
	fun getBestGhostsOf(lessonId: Int, userId: Int): IntArray? =
		loadRecords(set, userId, ctx)[lessonId]?.bestTimes

	fun clearDataOf(lessonId: Int) {
		records.remove(lessonId)
		save()
	}

	fun submitLessonResults(lessonId: Int, results: LessonResults): LessonScore {
		val record = records.getOrPut(lessonId) { Record() }
		if (record.typeCount == 0) record.typeCount = results.typeCount
		val wpm = wpm(results.typeCount, results.elapsedMS) ?: 0
		val realWpm = wpm(results.typeCount, results.realElapsedMS) ?: 0
		val stars = starsFor(lessonId, wpm)
		val isNewHighScore = wpm > record.bestWpm

		// The mean ghost blends the mean used in the lesson with this run's times.
		val weight = minOf(record.wpms.size, meanCount - 1)
		val oldMean = results.oldMeanGhost
		record.meanTimes = IntArray(results.times.size) { i ->
			if (oldMean != null && i < oldMean.size) ((oldMean[i].toLong() * weight + results.times[i]) / (weight + 1)).toInt()
			else results.times[i]
		}
		record.wpms.add(wpm); record.realWpms.add(realWpm); record.perfects.add(results.wasPerfect)
		while (record.wpms.size > maxHistoryCount) {
			record.wpms.removeAt(0); record.realWpms.removeAt(0); record.perfects.removeAt(0)
		}
		if (isNewHighScore || record.bestTimes == null) {
			record.bestWpm = maxOf(wpm, record.bestWpm)
			record.bestTimes = results.times.copyOf()
		}
		record.stars = maxOf(record.stars, stars)
		record.perfect = record.perfect || results.wasPerfect
		record.noKeyboard = record.noKeyboard || results.noKeyboard
		save()

		return LessonScore(
			stars, results.wasPerfect, results.noKeyboard, isNewHighScore,
			realWpm, wpm - realWpm, wpm, record.meanWpm, record.bestWpm,
			goalOf(lessonId), platinumWpmOf(lessonId).toFloat(),
			AnimalKind.animalWithSpeed(record.bestWpm, set.asKid),
			record.wpms.map { it.toFloat() }, record.realWpms.map { it.toFloat() }, record.perfects.toList(),
			// The animal wins or loses against the ghost that ran along; without one it does neither.
			results.finalGhostTime?.let { results.elapsedMS <= it },
			AnimalKind.animalWithSpeed(wpm, set.asKid),
		)
	}
}
