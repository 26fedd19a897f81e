/*
 * Connects the Home screen to its view model and to navigation. It reads the saved user from
 * encrypted prefs, builds a logged-in user from it, and passes view-model state and callbacks into
 * HomeScreen. Keyed effects start the first page loads and react to refresh and unlock signals
 * from the caller. They also hand category and carousel errors to the snackbar or session-expiry
 * handler. Each signal or error is cleared after it is handled, so the same value does not fire
 * the effect again.
 */
package com.lanlera.compose.quiz.signinsignup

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
import com.lanlera.compose.quiz.data.EncryptedPrefsManager
import com.lanlera.compose.quiz.util.handleResultError
import com.lanlera.compose.quiz.util.rememberSessionExpiredHandler
import kotlinx.coroutines.launch

/**
 * Stateful composable that wires the Home screen to its [HomeViewModel].
 */
@Composable
fun HomeRoute(
    email: String?,
    triggerRefreshInProgress: Boolean = false,
    unlockedCategoryId: String? = null,
    onRefreshInProgressHandled: () -> Unit = {},
    onCategoryUnlockedHandled: () -> Unit = {},
    onCategorySelected: (String) -> Unit,
    onNavigateToSearch: () -> Unit,
    onPlayTopic: (topicId: String, onRefreshInProgress: () -> Unit) -> Unit,
    prefsManager: EncryptedPrefsManager,
    navController: NavController,
) {
    val context = LocalContext.current
    // viewModel() returns the same instance across recompositions for the current owner, so the
    // factory only matters on first creation.
    val viewModel: HomeViewModel = viewModel(factory = HomeViewModelFactory(context))

    // Read once while this route stays in composition, so later changes to the stored prefs are
    // not seen until it re-enters.
    val savedUser = remember { prefsManager.loadUserData() }
    val userId = savedUser?.id.orEmpty()
    val userName = savedUser?.name.orEmpty()
    // A saved email wins. The email argument is used only when the saved user or its email is
    // null, and both missing gives an empty string.
    val userEmail = savedUser?.email ?: email.orEmpty()

    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    val onSessionExpired = rememberSessionExpiredHandler(navController)

    val uiState by viewModel.uiState.collectAsState()

    // Keyed on Unit, so it runs once on entering composition. With no saved id, nothing is loaded.
    LaunchedEffect(Unit) {
        if (userId.isNotEmpty()) {
            viewModel.loadNextPage()
            viewModel.loadNextPageInProgress()
        }
    }

    // After refreshing, the handled callback lets the caller reset the flag to false, so a later
    // true counts as a new key and runs again.
    LaunchedEffect(triggerRefreshInProgress) {
        if (triggerRefreshInProgress) {
            viewModel.refreshInProgressTopics()
            onRefreshInProgressHandled()
        }
    }

    // A non-null id is unlocked in local state, and then the caller is told to clear it.
    LaunchedEffect(unlockedCategoryId) {
        if (unlockedCategoryId != null) {
            viewModel.unlockCategoryLocally(unlockedCategoryId)
            onCategoryUnlockedHandled()
        }
    }

    // Clearing sets the error back to null, so a later error, even an equal one, changes the key
    // and is handled again.
    LaunchedEffect(uiState.categoryError) {
        uiState.categoryError?.let { error ->
            handleResultError(error, coroutineScope, snackbarHostState, onSessionExpired)
            viewModel.clearCategoryError()
        }
    }

    LaunchedEffect(uiState.carouselError) {
        uiState.carouselError?.let { error ->
            handleResultError(error, coroutineScope, snackbarHostState, onSessionExpired)
            viewModel.clearCarouselError()
        }
    }

    // Rebuilt only when one of these fields changes, so HomeScreen gets the same user object
    // between unrelated recompositions.
    val user = remember(userId, userName, userEmail, savedUser?.pin) {
        User.LoggedInUser(
            id = userId,
            name = userName,
            email = userEmail,
            pin = savedUser?.pin,
        )
    }

    // onPlayTopic hands the caller a callback that refreshes the in-progress list.
    HomeScreen(
        user = user,
        categories = uiState.categories,
        pendingFavorites = uiState.pendingFavorites,
        selectedTab = uiState.selectedTabIndex,
        hasMore = uiState.hasMore,
        isRefreshing = uiState.isRefreshing,
        isLoadingInitial = uiState.isLoading,
        isLoadingNextPage = uiState.isLoadingNextPage,
        inProgressTopics = uiState.inProgressTopics,
        inProgressHasMore = uiState.inProgressHasMore,
        isInProgressLoading = uiState.isInProgressLoading,
        isInProgressLoadingNextPage = uiState.isInProgressLoadingNextPage,
        onLoadMoreInProgress = viewModel::loadNextPageInProgress,
        onPlayTopic = { topicId ->
            onPlayTopic(topicId) { viewModel.refreshInProgressTopics() }
        },
        onRefresh = viewModel::refresh,
        onLoadMore = viewModel::loadNextPage,
        onTabSelected = viewModel::onTabSelected,
        onCategorySelected = { categoryId ->
            coroutineScope.launch { onCategorySelected(categoryId) }
        },
        onPremiumCategorySelected = { categoryId -> navController.navigate("payment/$categoryId") { launchSingleTop = true } },
        onToggleFavorite = viewModel::toggleFavorite,
        onNavigateToSearch = onNavigateToSearch,
        onSignOut = {
            viewModel.signOut()
            navController.navigate("welcome") {
                // Pops the whole back stack, including the start destination, so Back from welcome
                // does not return to Home after sign-out.
                popUpTo(0) { inclusive = true }
            }
        },
        onSettings = {
            navController.navigate("settings")
        },
        onDashboard = {
            navController.navigate("dashboard") { launchSingleTop = true }
        },
        onProfile = {
            navController.navigate("profile") { launchSingleTop = true }
        },
        snackbarHostState = snackbarHostState,
    )
}
