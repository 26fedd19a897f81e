/*
 * Serves as PaymentScreenContent's close action; it calls navigateUp and ignores the Boolean
 * result.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

internal class NavigateUpFromPayment(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
