/*
 * The dashboard screen is in one of three states: loading, loaded dashboard data, or an error
 * message with an optional HTTP code.
 */
package com.lanlera.compose.quiz.dashboard

sealed class DashboardUiState {
    object Loading : DashboardUiState()
    data class Data(
        val dashboard: UserDashboard,
    ) : DashboardUiState()

    data class Error(
        val message: String,
        val httpCode: Int? = null
    ) : DashboardUiState()
}
