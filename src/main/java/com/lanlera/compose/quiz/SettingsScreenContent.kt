/*
 * Renders the settings destination. SettingsRoute gets a back action that navigates up and a
 * session-expired handler, and both are built from the same navigation controller.
 */
package com.lanlera.compose.quiz

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanlera.compose.quiz.settings.SettingsRoute
import com.lanlera.compose.quiz.util.rememberSessionExpiredHandler

internal class SettingsScreenContent(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The handler is obtained inside the composable invoke, since
        // rememberSessionExpiredHandler is called as a composable here.
        val onSessionExpired = rememberSessionExpiredHandler(navController)
        SettingsRoute(
            onBack = NavigateUpFromSettings(navController),
            onSessionExpired = onSessionExpired,
        )
    }
}
