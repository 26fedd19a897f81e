/*
 * Navigates to change_pin using ChangePinOptions, which keeps a single top entry.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

internal class ChangePinNavigation(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("change_pin", ChangePinOptions())
    }
}
