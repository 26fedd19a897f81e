/*
 * Turns the home back-stack entry's "email" argument and two saved-state values into Compose state
 * for HomeRoute. It also passes callbacks that reset those values or navigate.
 */
package com.lanlera.compose.quiz

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanlera.compose.quiz.data.EncryptedPrefsManager
import com.lanlera.compose.quiz.overlay.OverlayManager
import com.lanlera.compose.quiz.signinsignup.HomeRoute

/**
 * Home destination of LumioNavHost: reads the optional "email" argument and the
 * saved-state flags of [entry], then shows HomeRoute.
 */
@Composable
internal fun AnimatedContentScope.HomeRouteComposable(
    entry: NavBackStackEntry,
    prefsManager: EncryptedPrefsManager,
    navController: NavHostController,
    overlayManager: OverlayManager
) {
    val email = entry.arguments?.getString("email")
    // This collects the flag as state, so a write to this key in the entry's savedStateHandle
    // recomposes the screen. It defaults to false while the key is unset.
    val refreshInProgress = entry.savedStateHandle
        .getStateFlow("refresh_in_progress", false)
        .collectAsState()
        .value
    // This value stays null until a category ID is written under this key.
    val unlockedCategoryId = entry.savedStateHandle
        .getStateFlow<String?>(NavigationKeys.UNLOCKED_CATEGORY_ID, null)
        .collectAsState()
        .value
    // Arguments are positional, so their order must match HomeRoute's parameters. The two reset
    // lambdas write defaults back to the keys read above, which triggers recomposition.
    HomeRoute(
        email,
        refreshInProgress,
        unlockedCategoryId,
        { entry.savedStateHandle["refresh_in_progress"] = false },
        { entry.savedStateHandle[NavigationKeys.UNLOCKED_CATEGORY_ID] = null },
        { categoryId: String -> navController.navigate("category/$categoryId") },
        { navController.navigate(Destinations.SEARCH_ROUTE) },
        { topicId: String, onRefresh: () -> Unit -> overlayManager.showOverlay(topicId, onRefresh) },
        prefsManager,
        navController
    )
}
