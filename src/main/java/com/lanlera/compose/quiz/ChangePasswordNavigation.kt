/*
 * Navigates to change_password with ChangePasswordOptions, so a change_password entry already on
 * top is reused.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

internal class ChangePasswordNavigation(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("change_password", ChangePasswordOptions())
    }
}
