/*
 * Renders the category destination for a back stack entry. It reads the id argument and gives
 * CategoryRoute play and back callbacks, both bound to the shared navigation controller, along
 * with the prefs and overlay managers it was built with.
 */
package com.lanlera.compose.quiz

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanlera.compose.quiz.data.EncryptedPrefsManager
import com.lanlera.compose.quiz.overlay.OverlayManager
import com.lanlera.compose.quiz.signinsignup.CategoryRoute

internal class CategoryScreenContent(
    private val navController: NavHostController,
    private val prefsManager: EncryptedPrefsManager,
    private val overlayManager: OverlayManager,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing arguments bundle or a missing id key yields an empty string rather than null.
        CategoryRoute(
            id = entry.arguments?.getString("id") ?: "",
            onPlay = CategoryUnlockAction(overlayManager, navController),
            onNavUp = CategoryBackAction(navController),
            prefsManager = prefsManager,
            navController = navController,
        )
    }
}
