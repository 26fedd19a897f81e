package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

internal class CategoryBackAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // Leaves the category via navigateUp. Its Boolean result is ignored here.
        navController.navigateUp()
    }
}
