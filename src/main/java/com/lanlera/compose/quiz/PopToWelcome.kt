/*
 * Pops the entries above welcome and leaves welcome on top; if welcome is not on the stack,
 * nothing is popped.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

internal class PopToWelcome(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack("welcome", inclusive = false)
    }
}
