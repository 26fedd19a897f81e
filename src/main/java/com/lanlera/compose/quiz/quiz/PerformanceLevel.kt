/*
 * Sorts a numeric score into one of four performance bands.
 */
package com.lanlera.compose.quiz.quiz

enum class PerformanceLevel {
    LOW,
    MID,
    HIGH,
    PERFECT;

    companion object {

        /**
         * Thresholds are checked from the top down, so 76 gives HIGH, 75 gives MID, and scores
         * above 100 still give PERFECT.
         */
        fun fromScore(score: Int): PerformanceLevel =
            when {
                score >= 100 -> PERFECT
                score >= 76 -> HIGH
                score >= 51 -> MID
                else -> LOW
            }
    }
}
