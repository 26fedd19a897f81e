/*
 * Shows the profile screen and turns results left by the change-password and change-PIN screens
 * into one-shot messages. Those screens set a boolean key on this entry's SavedStateHandle before
 * navigating up. Here each key is collected as Compose state, passed to ProfileRoute, and reset to
 * false by the matching consume callback. Navigation to the edit-name, change-password, change-PIN
 * and auth routes uses launchSingleTop.
 */
package com.lanlera.compose.quiz

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanlera.compose.quiz.signinsignup.ProfileRoute

internal class ProfileRouteContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // getStateFlow falls back to false when the key is absent, so a message shows only after
        // the other screen has set the flag to true.
        val passwordChanged = backStackEntry.savedStateHandle
            .getStateFlow("password_changed_success", false)
            .collectAsState()
        val pinChanged = backStackEntry.savedStateHandle
            .getStateFlow("pin_changed_success", false)
            .collectAsState()
        ProfileRoute(
            passwordChangedMessage = passwordChanged.value,
            onConsumePasswordChangedMessage = {
                backStackEntry.savedStateHandle["password_changed_success"] = false
            },
            pinChangedMessage = pinChanged.value,
            onConsumePinChangedMessage = {
                backStackEntry.savedStateHandle["pin_changed_success"] = false
            },
            onNavigateUp = { navController.navigateUp() },
            onNavigateToName = { navController.navigate(Destinations.EDIT_NAME_ROUTE) { launchSingleTop = true } },
            onNavigateToPassword = { navController.navigate(Destinations.CHANGE_PASSWORD_ROUTE) { launchSingleTop = true } },
            onNavigateToPin = { navController.navigate(Destinations.CHANGE_PIN_ROUTE) { launchSingleTop = true } },
            onNavigateToAuth = { navController.navigate(Destinations.AUTH_ROUTE) { launchSingleTop = true } }
        )
    }
}
