/*
 * Lists the three general keyboard kinds: external, phone and tablet.
 */
package com.wellaren.animaltyping.keyboard

enum class KGeneralType { External, Phone, Tablet }
