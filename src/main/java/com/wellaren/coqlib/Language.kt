package com.wellaren.coqlib

import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

/**
 * Languages of the app. Constant names are stored in prefs and ordinals index the language tiles
 * (flags, titles), so neither may change. iso names the asset folder of the language.
 */
enum class Language(val iso: String) {
	English("en"), French("fr"), Spanish("es"), German("de"), Italian("it"), Portuguese("pt"),
	Swedish("sv"), Russian("ru"), Greek("el"), Arabic("ar"), Japanese("ja"), Korean("ko"),
	Vietnamese("vi"), ChineseSimpl("zh-Hans"), ChineseTrad("zh-Hant");

	companion object {
		/** The device's language; English when the app doesn't have it. */
		val systemLanguage: Language
			get() {
				val locale = Locale.getDefault()
				if (locale.language == "zh")
					return if (locale.script == "Hant" || locale.country in setOf("TW", "HK", "MO")) ChineseTrad else ChineseSimpl
				return values().firstOrNull { it.iso == locale.language } ?: English
			}

		var current: Language = systemLanguage

		fun currentIs(language: Language) = current == language

		val currentIsRightToLeft: Boolean get() = current == Arabic
		/** -1 mirrors x offsets and angles for right-to-left scripts. */
		val currentDirectionFactor: Float get() = if (currentIsRightToLeft) -1f else 1f
		/** A circle, not a check mark, marks right answers. */
		val currentUseMaruCheck: Boolean get() = current == Japanese || current == Korean

		/** The string resource in the current language (not the device's), null if missing. */
		fun localizedStringForCurrent(resId: Int): String? {
			val ctx = SoundManager.ctx
			val conf = Configuration(ctx.resources.configuration).apply { setLocale(Locale.forLanguageTag(current.iso)) }
			return try {
				ctx.createConfigurationContext(conf).resources.getString(resId)
			} catch (e: Resources.NotFoundException) {
				printerror("No string $resId for $current.")
				null
			}
		}

		/** Unknown codes give English. */
		fun getLanguageOfIso(iso: String): Language = values().firstOrNull { it.iso == iso } ?: run {
			printwarning("Unknown language iso $iso, taking English.")
			English
		}
	}
}
