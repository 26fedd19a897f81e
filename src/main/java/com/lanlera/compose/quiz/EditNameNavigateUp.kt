/*
 * Up-navigation callback for the edit-name screen, with the same effect as EditNameDone.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

internal class EditNameNavigateUp(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
