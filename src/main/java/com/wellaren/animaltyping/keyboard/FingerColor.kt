/*
 * Defines finger color schemes as per-finger indexes into a shared color table, and cycles through
 * the standard schemes.
 */
package com.wellaren.animaltyping.keyboard

import com.wellaren.coqlib.graph.Color

/**
 * Ten indexes, one per finger id, into colorList; null for schemes that have no table.
 */
enum class FingerColor(val colorIdOfFingerId: IntArray?) {
    Default(intArrayOf(1, 2, 3, 4, 0, 0, 5, 3, 2, 1)),
    HighContrast(intArrayOf(6, 17, 10, 19, 0, 0, 24, 10, 17, 6)),
    FourFingers(intArrayOf(5, 7, 6, 10, 0, 0, 19, 16, 17, 5)),
    Keydys(intArrayOf(19, 17, 16, 10, 0, 0, 6, 16, 17, 19)),
    Rainbow(intArrayOf(19, 17, 14, 10, 0, 0, 13, 9, 7, 5)),
    Grayscales(intArrayOf( 23, 22, 21, 0, 0, 0, 0, 21, 22, 23)),
    White(intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0)),
    Unused1(null), Unused2(null), Unused3(null), Unused4(null),
    Custom(null);

    fun getNext(): FingerColor {
        // Steps from Default through White; White and every later entry wrap back to Default.
        return if (this.ordinal >= lastStandardColorId) Default else values()[this.ordinal + 1]
    }

    companion object {
        private val lastStandardColorId = White.ordinal
        /**
         * Twenty-five colors, so the indexes above run from 0 to 24.
         */
        val colorList: Array<Color> = arrayOf(
            Color.White, Color.BlueSky2, Color.OrangeSaffron2, Color.GreenElectric2, Color.RedOrange2,
            Color.PurbleChinaPink, Color.BlueSky, Color.PurbleElectricIndigo, Color.BlueAzure, Color.Blue,
            Color.GreenElectric, Color.GreenDarkCyan, Color.GreenAo, Color.GreenAvocado, Color.YellowAmber,
            Color.YellowCitrine, Color.YellowLemon, Color.OrangeSaffron, Color.OrangeBronze, Color.RedCoquelicot,
            Color.Red, Color.GrayLight, Color.Gray, Color.GrayDark, Color.Purple)
    }
}
