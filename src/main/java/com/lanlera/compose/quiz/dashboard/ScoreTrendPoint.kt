/*
 * Serializable pair of a period label and its whole-number average score.
 */
package com.lanlera.compose.quiz.dashboard

import kotlinx.serialization.Serializable

@Serializable
data class ScoreTrendPoint(
    val period: String,
    val averageScore: Int
)
