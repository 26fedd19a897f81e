/*
 * Invokes navigateUp on the held controller and discards whether any navigation took place.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

internal class NavigateUpFromChangePassword(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
