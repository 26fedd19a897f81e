/*
 * A serializable user dashboard that bundles summary, status counts, score trend and categories,
 * plus a derived flag for whether the user has any activity.
 */
package com.lanlera.compose.quiz.dashboard

import kotlinx.serialization.Serializable

@Serializable
data class UserDashboard(
    val user: DashboardUser,
    val summary: DashboardSummary,
    val statusDistribution: StatusDistribution,
    val scoreTrend: List<ScoreTrendPoint> = emptyList(),
    val categories: List<DashboardCategory> = emptyList(),
) {
    /**
     * True if total attempts or any status count is positive, so zero attempts with one failed
     * still counts; it has no backing field, so it is not serialized.
     */
    val hasActivity: Boolean
        get() = summary.totalAttempts > 0 ||
            statusDistribution.inProgress > 0 ||
            statusDistribution.failed > 0 ||
            statusDistribution.approved > 0
}
