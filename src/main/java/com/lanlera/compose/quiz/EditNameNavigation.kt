/*
 * Navigates to edit_name using EditNameOptions, so an already-top entry is reused.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

internal class EditNameNavigation(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("edit_name", EditNameOptions())
    }
}
