/*
 * Serves as SettingsScreenContent's back action, calling navigateUp on the shared controller.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

internal class NavigateUpFromSettings(private val navController: NavHostController): () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
