/*
 * This callback leaves the change-password screen by navigating up, without setting any result
 * flag.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

internal class ChangePasswordNavigateUp(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
