package com.wellaren.coqlib

/**
 * The plain character a key types for a typographic variant: any space gives ' ', curly quotes
 * give ' and ", dashes and the minus sign give -, a line feed gives the Return char '\r'.
 */
fun Char.toNormalized(forceLowerCase: Boolean): Char {
	val c = when {
		Character.isSpaceChar(this) -> ' '
		this == '\n' -> SpChar.return_
		this in "‘’‚‛′" -> '\''
		this in "“”„‟″" -> '"'
		this in "‐‑‒–—−" -> '-'
		else -> this
	}
	return if (forceLowerCase) c.lowercaseChar() else c
}

@JvmName("toNormalizedOf")
fun toNormalized(c: Char, forceLowerCase: Boolean) = c.toNormalized(forceLowerCase)

val Char.loweredAndNormalized: Char get() = toNormalized(true)

val Char.isNewLine: Boolean get() = this == '\n' || this == '\r'

@JvmName("isNewLineOf")
fun Char.isNewLine() = isNewLine

/** Han ideographs (kanji, hanzi), not kana. */
val Char.isIdeogram: Boolean get() = Character.UnicodeScript.of(code) == Character.UnicodeScript.HAN
