/*
 * Enumerates the flag identifiers, mostly countries and languages plus the entries Coq, Neo, Bepo
 * and Engram.
 */
package com.wellaren.animaltyping

// ------------------------- Country Flags --------------------
enum class CountryFlag {
	US, Britain,	Canada,		France, Belgium, Spanish,
	Italia, German, Swiss,		Sweden,	Greece, Japan, China, Arabic,
	Australia,	Russia, Korea, Vietnam, Portugal, Brazil,
	Turkey, Belarus, Bulgaria, Kazakhstan, Macedonian, Mongolia,
	Ukraine,
	Coq,
	Neo, Bepo, Engram
}
