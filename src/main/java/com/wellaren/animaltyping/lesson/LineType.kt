/*
 * Identifies the line Lesson is drawing: reference text, ghost characters or the user's typed
 * characters.
 */
package com.wellaren.animaltyping.lesson

enum class LineType { Reference, Ghost, Typed }
