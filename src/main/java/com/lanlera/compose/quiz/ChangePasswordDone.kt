package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

internal class ChangePasswordDone(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        // Report the result to the previous screen before leaving
        navController.previousBackStackEntry
            ?.savedStateHandle
            ?.set("password_changed_success", true)
        // Must come after the set, because navigateUp changes which entry is previous.
        navController.navigateUp()
    }
}
