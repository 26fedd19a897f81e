/*
 * Plain up-navigation callback for the change-PIN screen; unlike ChangePinDone, it sets no result.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

internal class ChangePinNavigateUp(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
