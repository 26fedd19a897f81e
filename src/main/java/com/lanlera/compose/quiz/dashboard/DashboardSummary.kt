/*
 * Holds dashboard totals and scores in one serializable record; fields absent when decoding take
 * their defaults of zero or null.
 */
package com.lanlera.compose.quiz.dashboard

import kotlinx.serialization.Serializable

@Serializable
data class DashboardSummary(
    val globalProgressPercent: Int = 0,
    val topicsApproved: Int = 0,
    val topicsTotal: Int = 0,
    val averageScore: Int = 0,
    val averageScoreDelta: Int? = null,
    val bestLatestScore: Int = 0,
    val totalAttempts: Int = 0,
    val lastActivityAt: String? = null,
)
