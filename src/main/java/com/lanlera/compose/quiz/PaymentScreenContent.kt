/*
 * Renders the payment destination. It reads the categoryId argument, wires PaymentRoute's close
 * action to navigate up, and passes UnlockedCategoryNavigation as its unlock callback.
 */
package com.lanlera.compose.quiz

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanlera.compose.quiz.payment.PaymentRoute

internal class PaymentScreenContent(private val navController: NavHostController) : @Composable (
    AnimatedContentScope, NavBackStackEntry
) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Falls back to an empty string when the arguments bundle or the categoryId key is absent.
        val categoryId = entry.arguments?.getString("categoryId") ?: ""
        PaymentRoute(
            categoryId = categoryId,
            onClose = NavigateUpFromPayment(navController),
            onUnlocked = UnlockedCategoryNavigation(navController)
        )
    }
}
