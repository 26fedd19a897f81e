/*
 * Callback that opens dashboard/full; through DashboardSingleTop, it reuses the top entry if that
 * entry is already this route.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

internal class DashboardNavigateAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate("dashboard/full", DashboardSingleTop)
    }
}
