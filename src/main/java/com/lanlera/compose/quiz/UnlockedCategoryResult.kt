package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

/**
 * Hands [categoryId] back to the screen that opened the payment, which marks the category
 * unlocked without reloading.
 */
internal fun setUnlockedCategoryResult(navController: NavHostController, categoryId: String) {
    navController.previousBackStackEntry?.savedStateHandle?.set(NavigationKeys.UNLOCKED_CATEGORY_ID, categoryId)
}
