/*
 * Defines finger zones, each giving an icon, an optional display number and a table mapping key
 * codes to finger ids. getNext cycles the standard zones from Default to Coq, and mkcToFingerId
 * returns the zone's table.
 */
package com.wellaren.animaltyping.keyboard

import com.wellaren.animaltyping.Icon
import com.wellaren.coqlib.maths.Digits

enum class FingerZone() {
    Default, Right, Left, Left2, IndexMiddle, Alt1, Alt2, Coq, Unused2, Unused3, Unused4, Custom;

    /**
     * Left and Left2 show one hand, Right the other, IndexMiddle and Custom two fingers, and every
     * other zone both hands.
     */
    val icon: Icon
        get() = when (this) {
            Left, Left2 -> Icon.LeftHand
            Right -> Icon.RightHand
            IndexMiddle, Custom -> Icon.Twofingers
            else -> Icon.BothHands
        }

    /**
     * Left and Default both give 1, and Left2 and Alt1 give 2; zones not listed give null.
     */
    val number: Int?
        get() {
            return when (this) {
                Default -> 1
                Alt1 -> 2
                Alt2 -> 3
                Coq -> 4
                Left -> 1
                Left2 -> 2
                Custom -> Digits.Question.ordinal
                else -> null
            }
        }

    fun getNext(): FingerZone {
        // Steps from Default through Coq; Coq and every later zone wrap back to Default.
        return if (this.ordinal >= lastStandardFZ) Default else values()[this.ordinal + 1]
    }
    /**
     * Returns a copy, so callers may change it without altering the shared table. Unlisted zones
     * fall back to the Default table.
     */
    val mkcToFingerId: IntArray
        get() {
            when (this) {
                Left -> return MKCtoFingerIdLeftHand.copyOf()
                Left2 -> return MKCtoFingerIdLeftHand2.copyOf()
                Right -> return MKCtoFingerIdRightHand.copyOf()
                IndexMiddle -> return MKCtoFingerId4Fingers.copyOf()
                Default -> return MKCtoFingerIdDefault.copyOf()
                Alt1 -> return MKCtoFingerId2.copyOf()
                Alt2 -> return MKCtoFingerId3.copyOf()
                Coq -> return MKCtoFingerIdCoq.copyOf()
                else -> return MKCtoFingerIdDefault.copyOf()
            }
        }

    companion object {
        private val lastStandardFZ = Coq.ordinal

        // Finger id for each key code (mkc).
        private val MKCtoFingerIdRightHand = intArrayOf(
            6,6,6,6,7,8,9,9,9,9,9,9,
            6,6,6,6,7,8,9,9,9,9,9,9,
            6,6,6,6,7,8,9,9,9,9,9,
            6,6,6,6,7,8,9,9,9,9,
            6,6,9,9,9,9,5,9,9,6,0,0,0,0,0,6,6,6,6,6,9,9,8,8,0,0,5,4,4,0,0);

        /**
         * Each table holds 76 finger ids: rows of 12, 12, 11 and 10 codes, then 31 more. The
         * right-hand table uses ids 4 to 9 plus 0, and this one uses ids 0 to 5.
         */
        private val MKCtoFingerIdLeftHand = intArrayOf(
            0,0,0,0,1,2,3,3,3,3,3,3,
            0,0,0,0,1,2,3,3,3,3,3,3,
            0,0,0,0,1,2,3,3,3,3,3,
            0,0,0,0,1,2,3,3,3,3,
            0,0,3,3,3,3,4,3,3,0,0,0,0,0,0,0,0,0,1,1,3,3,3,3,0,0,5,4,4,0,0);

        /**
         * Differs from the Left table only in the first, second and fourth rows, each moving some
         * keys to a higher finger id.
         */
        private val MKCtoFingerIdLeftHand2 = intArrayOf(
            1,1,1,1,1,2,2,3,3,3,3,3,
            0,0,0,0,1,2,2,3,3,3,3,3,
            0,0,0,0,1,2,3,3,3,3,3,
            0,0,0,1,2,3,3,3,3,3,
            0,0,3,3,3,3,4,3,3,0,0,0,0,0,0,0,0,0,1,1,3,3,3,3,0,0,5,4,4,0,0);

        /**
         * Maps the four main rows onto ids 2, 3, 6 and 7 only.
         */
        private val MKCtoFingerId4Fingers = intArrayOf(
            2,2,3,3,3,6,6,6,7,7,7,7,
            2,2,3,3,3,6,6,6,7,7,7,7,
            2,2,3,3,3,6,6,6,7,7,7,
            2,2,3,3,6,6,7,7,7,7,
            2,2,7,7,7,7,4,7,7,2,0,0,0,0,0,0,0,0,1,1,9,9,8,8,0,0,5,4,4,0,0);

        private val MKCtoFingerIdDefault = intArrayOf(
            0,1,2,3,3,6,6,7,8,9,9,9,
            0,1,2,3,3,6,6,7,8,9,9,9,
            0,1,2,3,3,6,6,7,8,9,9,
            0,1,2,3,3,6,6,7,8,9,
            0,0,9,9,9,9,4,9,9,0,0,0,0,0,0,0,0,0,1,1,9,9,8,8,0,0,5,4,4,0,0);

        /**
         * Matches Default except the first row, whose opening ids come one key later:
         * 0,0,1,2,3,3,6.
         */
        private val MKCtoFingerId2 = intArrayOf(
            0,0,1,2,3,3,6,7,8,9,9,9,
            0,1,2,3,3,6,6,7,8,9,9,9,
            0,1,2,3,3,6,6,7,8,9,9,
            0,1,2,3,3,6,6,7,8,9,
            0,0,9,9,9,9,4,9,9,0,0,0,0,0,0,0,0,0,1,1,9,9,8,8,0,0,5,4,4,0,0);

        /**
         * Among the last 31 codes, 63 and 64 map to 0 and 4, and 67 and 68 map to 5, where Default
         * has 1, 1, 8 and 8.
         */
        private val MKCtoFingerId3 = intArrayOf(
            1,1,2,2,3,3,6,7,7,8,8,8,
            0,1,2,3,3,6,6,7,8,9,9,9,
            0,1,2,3,3,6,6,7,8,9,9,
            1,2,3,3,6,6,6,7,8,9,
            0,0,9,8,9,9,4,8,9,0,0,0,0,0,0,0,0,0,0,4,9,9,5,5,0,0,5,4,4,0,0);

        private val MKCtoFingerIdCoq = intArrayOf(
            1,1,2,2,3,6,6,7,7,8,8,8,
            0,1,2,3,3,6,6,7,8,9,9,9,
            0,1,2,3,3,6,6,7,8,9,9,
            1,2,2,3,3,6,6,7,8,9,
            1,0,9,8,9,9,4,8,9,0,0,0,0,0,0,0,0,0,0,4,9,9,5,5,0,0,5,4,4,0,0);
    }
}
