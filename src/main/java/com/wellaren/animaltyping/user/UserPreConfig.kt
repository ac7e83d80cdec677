/*
 * Enumerates two preset user configurations: Standard and CoeurACorps.
 */
package com.wellaren.animaltyping.user

enum class UserPreConfig {
    Standard,
    CoeurACorps
}
