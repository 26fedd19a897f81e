/*
 * Builds the home screen body as a BoxScope extension, so it can only be called inside a Box. The
 * caller owns gridState and inProgressListState, so their scroll positions persist and can be read
 * from outside, for example by HomeScreenGridLoadMoreInfo. The screen state, callbacks and tab
 * selection all come from the caller, and nothing is held here.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioSearchBar
import com.lanlera.compose.quiz.topic.InProgressTopic

/**
 * Lays out a search bar, a tab bar and a two-column grid, top to bottom. Every loading flag and
 * callback is passed unchanged to HomeScreenGridContent.
 */
@Composable
fun BoxScope.HomeScreenPullToRefreshContent(
    padding: PaddingValues,
    onNavigateToSearch: () -> Unit,
    selectedTab: Int,
    onTabSelected: (Int) -> Unit,
    gridState: LazyGridState,
    inProgressTopics: List<InProgressTopic>,
    isInProgressLoading: Boolean,
    isLoadingInitial: Boolean,
    categories: List<Category>,
    isRefreshing: Boolean,
    isLoadingNextPage: Boolean,
    isInProgressLoadingNextPage: Boolean,
    inProgressListState: LazyListState,
    onPlayTopic: (String) -> Unit,
    pendingFavorites: Set<String>,
    onToggleFavorite: (String) -> Unit,
    onPremiumCategorySelected: (String) -> Unit,
    onCategorySelected: (String) -> Unit,
) {
    // The outer padding is applied first to inset the content, fillMaxSize takes the space left
    // inside it, and then 16dp of horizontal padding is added. Reordering these modifiers changes
    // where the insets and margins fall. Each child is spaced 16dp apart.
    Column(
        modifier = Modifier
            .padding(padding)
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Read-only search bar that only navigates to the search screen
        LumioSearchBar(
            query = "",
            onQueryChange = {},
            placeholder = stringResource(R.string.search_placeholder),
            readOnly = true,
            onClick = onNavigateToSearch,
        )
        // The same selectedTab is passed to HomeScreenGridContent below, so the tab bar and the
        // grid content always reflect the one selection. Tab changes are forwarded to the caller's
        // onTabSelected.
        FilterTabBar(selectedTab = selectedTab, onTabSelected = { onTabSelected(it) })
        // Lays out a fixed grid of two columns that fills the height left below the search bar and
        // tab bar. The bottom content padding adds 16dp of space after the last row.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // HomeScreenGridContent's result is invoked right away with this grid's scope, so the
            // items it declares become part of this grid. inProgressListState passes through
            // unchanged.
            HomeScreenGridContent(
                inProgressTopics = inProgressTopics,
                isInProgressLoading = isInProgressLoading,
                isLoadingInitial = isLoadingInitial,
                categories = categories,
                isRefreshing = isRefreshing,
                isLoadingNextPage = isLoadingNextPage,
                isInProgressLoadingNextPage = isInProgressLoadingNextPage,
                inProgressListState = inProgressListState,
                onPlayTopic = onPlayTopic,
                selectedTab = selectedTab,
                pendingFavorites = pendingFavorites,
                onToggleFavorite = onToggleFavorite,
                onPremiumCategorySelected = onPremiumCategorySelected,
                onCategorySelected = onCategorySelected,
            ).invoke(this)
        }
    }
}
