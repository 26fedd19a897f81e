/*
 * Success callback for name edits; it only navigates up and carries no result back.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

internal class EditNameDone(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
