package com.wellaren.animaltyping.lesson

/**
 * The romajis that can type one kana (or a kana and its small kana), tried in order, and the
 * letters typed so far. roma0 is the displayed one; isSingle marks a non-kana char typed as is.
 */
class Romajis(val roma0: Roma, val roma1: Roma? = null, roma2: Roma? = null, private val isSingle: Boolean = false) {
	private val romas = listOfNotNull(roma0, roma1, roma2)
	private var typed = ""

	/** The roma the typed letters follow, roma0 until a letter only fits another one. */
	var usedRoma: Roma = roma0
		private set
	var usedCombineIndex = 0
		private set

	/** The typed letters that are also the start of roma0, i.e. those already shown as roma0. */
	val typedRomajisAsRoma0: String get() = typed.commonPrefixWith(roma0.roma)
	val typeCount: Int get() = usedRoma.typeCount
	val bubbleHelp: String get() = if (usedRoma.giveLast) usedRoma.roma.dropLast(1) else usedRoma.roma

	fun isSingleRomaji(): Boolean = isSingle

	fun getToType(notCaseSensitive: Boolean): Char {
		val c = usedRoma.getNextToType(typed) ?: '?'
		return if (notCaseSensitive) c.lowercaseChar() else c
	}

	/**
	 * Adds c if it is the next letter of one of the romas: returns the letter to show and true
	 * while the roma is not complete, or null if c fits none. Kana romas ignore case.
	 */
	fun tryToAddChar(c: Char, notCaseSensitive: Boolean, upperCase: Boolean): Pair<Char, Boolean>? {
		for ((index, roma) in romas.withIndex()) {
			val next = roma.getNextToType(typed) ?: continue
			if (!next.equals(c, ignoreCase = notCaseSensitive || !isSingle)) continue
			typed += next
			usedRoma = roma
			usedCombineIndex = index
			return (if (upperCase) next.uppercaseChar() else next) to (typed.length < roma.roma.length)
		}
		return null
	}

	companion object {
		/**
		 * Hepburn first; "a/b" gives b first when kunrei is the default; ",c" adds other spellings.
		 */
		private const val table = "あa いi うu えe おo かka きki くku けke こko さsa しshi/si すsu せse そso " +
			"たta ちchi/ti つtsu/tu てte とto なna にni ぬnu ねne のno はha ひhi ふfu/hu へhe ほho " +
			"まma みmi むmu めme もmo やya ゆyu よyo らra りri るru れre ろro わwa をwo,o んnn " +
			"がga ぎgi ぐgu げge ごgo ざza じji/zi ずzu ぜze ぞzo だda ぢji/zi,di づzu,du でde どdo " +
			"ばba びbi ぶbu べbe ぼbo ぱpa ぴpi ぷpu ぺpe ぽpo ゔvu ゐwi ゑwe " +
			"ぁxa,la ぃxi,li ぅxu,lu ぇxe,le ぉxo,lo ゃxya,lya ゅxyu,lyu ょxyo,lyo っxtu,ltu ゎxwa,lwa " +
			"きゃkya きゅkyu きょkyo しゃsha/sya しゅshu/syu しょsho/syo ちゃcha/tya ちゅchu/tyu ちょcho/tyo " +
			"にゃnya にゅnyu にょnyo ひゃhya ひゅhyu ひょhyo みゃmya みゅmyu みょmyo りゃrya りゅryu りょryo " +
			"ぎゃgya ぎゅgyu ぎょgyo じゃja/zya じゅju/zyu じょjo/zyo ぢゃdya ぢゅdyu ぢょdyo " +
			"びゃbya びゅbyu びょbyo ぴゃpya ぴゅpyu ぴょpyo しぇshe,sye ちぇche,tye じぇje,zye " +
			"ふぁfa ふぃfi ふぇfe ふぉfo てぃthi でぃdhi とぅtwu どぅdwu うぃwi うぇwe うぉwho いぇye " +
			"ゔぁva ゔぃvi ゔぇve ゔぉvo つぁtsa つぃtsi つぇtse つぉtso"

		private var kunrei = false
		private var romasOfKana = buildTable(false)

		private fun buildTable(kunrei: Boolean): Map<String, List<String>> =
			table.split(' ').associate { entry ->
				val kanaLength = entry.indexOfFirst { it < '\u0080' }
				val parts = entry.substring(kanaLength).split(',')
				val firsts = parts[0].split('/')
				entry.substring(0, kanaLength) to (if (kunrei) firsts.reversed() else firsts) + parts.drop(1)
			}

		/** Rebuilds the table when the default spelling changed. */
		fun checkHiraganaToRomajis(kunreiAsDefault: Boolean) {
			if (kunreiAsDefault == kunrei) return
			kunrei = kunreiAsDefault
			romasOfKana = buildTable(kunreiAsDefault)
		}

		/** A new Romajis for one hiragana, or for two that are typed together, or null. */
		operator fun invoke(kana: String): Romajis? {
			val romas = romasOfKana[kana] ?: return null
			val double = kana.length > 1
			return Romajis(Roma(romas[0], double), romas.getOrNull(1)?.let { Roma(it, double) },
				romas.getOrNull(2)?.let { Roma(it, double) })
		}
	}
}
