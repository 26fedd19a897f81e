/*
 * Wires the search view model to SearchScreen and to navigation. It collects the view model's UI
 * state, shows any error through a snackbar and then clears it, applies a category unlock passed
 * in by the caller, and sends item clicks to the premium or regular callback depending on whether
 * the category is premium-locked.
 */
package com.lanlera.compose.quiz.search

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.lanlera.compose.quiz.util.handleResultError
import com.lanlera.compose.quiz.util.rememberSessionExpiredHandler

@Composable
fun SearchRoute(
    navController: NavController,
    unlockedCategoryId: String? = null,
    onCategoryUnlockedHandled: () -> Unit = {},
    onCategorySelected: (String) -> Unit,
    onPremiumCategorySelected: (String) -> Unit,
) {
    val context = LocalContext.current
    val viewModel: SearchViewModel = viewModel(
        factory = SearchViewModelFactory(context),
    )
    // collectAsState recomposes this route each time the view model emits a new state.
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val onSessionExpired = rememberSessionExpiredHandler(navController)

    // Keyed on the error value, so the effect runs again only when the error changes; clearError
    // is called after handling.
    LaunchedEffect(uiState.error) {
        uiState.error?.let { error ->
            handleResultError(
                result = error,
                scope = scope,
                snackbarHostState = snackbarHostState,
                onSessionExpired = onSessionExpired,
            )
            viewModel.clearError()
        }
    }

    LaunchedEffect(unlockedCategoryId) {
        // A null id means there is nothing to unlock, so the effect ends here.
        val categoryId = unlockedCategoryId ?: return@LaunchedEffect
        viewModel.unlockCategoryLocally(categoryId)
        // Called after the local unlock so the caller can reset the id it passed in.
        onCategoryUnlockedHandled()
    }

    SearchScreen(
        uiState = uiState,
        snackbarHostState = snackbarHostState,
        onQueryChanged = viewModel::onQueryChanged,
        onTabSelected = viewModel::onTabSelected,
        onClearSearch = viewModel::clearSearch,
        onLoadNextTopicsPage = viewModel::loadNextTopicsPage,
        onLoadNextCategoriesPage = viewModel::loadNextCategoriesPage,
        onTopicClick = { item ->
            if (item.category.isPremiumLocked()) {
                onPremiumCategorySelected(item.category.id)
            } else {
                onCategorySelected(item.category.id)
            }
        },
        onCategoryClick = { item ->
            if (item.isPremiumLocked()) {
                onPremiumCategorySelected(item.id)
            } else {
                onCategorySelected(item.id)
            }
        },
        onNavUp = { navController.navigateUp() },
    )
}
