/*
 * Called with an unlocked category id; stores it via setUnlockedCategoryResult, then navigates to
 * category/{id}.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

internal class UnlockedCategoryNavigation(
    private val navController: NavHostController,
) : (String) -> Unit {
    override fun invoke(unlockedCategoryId: String) {
        // This runs first, before the navigation pops the payment entry.
        setUnlockedCategoryResult(navController, unlockedCategoryId)
        navController.navigate("category/$unlockedCategoryId", ToCategoryOptions())
    }
}
