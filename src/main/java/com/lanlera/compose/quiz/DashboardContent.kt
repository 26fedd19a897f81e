/*
 * Shows the dashboard screen with callbacks built from one NavHostController. Back navigates up.
 * The full-dashboard action navigates to dashboard/full with launchSingleTop set by
 * DashboardSingleTop, so repeated taps while that route is already on top do not stack duplicate
 * entries.
 */
package com.lanlera.compose.quiz

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanlera.compose.quiz.dashboard.DashboardRoute
import com.lanlera.compose.quiz.util.rememberSessionExpiredHandler

internal class DashboardContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val onSessionExpired = rememberSessionExpiredHandler(navController)
        // onViewFullDashboard pushes dashboard/full on top, and this entry stays beneath it on the back
        // stack.
        DashboardRoute(
            onBack = DashboardNavigateUp(navController),
            onSessionExpired = onSessionExpired,
            onViewFullDashboard = DashboardNavigateAction(navController)
        )
    }
}
