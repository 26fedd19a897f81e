/*
 * Back callback for the dashboard screen, delegating to navigateUp on the shared controller.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

internal class DashboardNavigateUp(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
