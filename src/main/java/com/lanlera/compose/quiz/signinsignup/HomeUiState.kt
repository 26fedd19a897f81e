package com.lanlera.compose.quiz.signinsignup

import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.topic.InProgressTopic

/**
 * Holds all UI state for the Home screen.
 *
 * [isLoading] starts as `true`.
 * [pendingFavorites] tracks category IDs with a pending favorite toggle.
 */
data class HomeUiState(
    val categories: List<Category> = emptyList(),
    val pendingFavorites: Set<String> = emptySet(),
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val isLoadingNextPage: Boolean = false,
    val hasMore: Boolean = true,
    val nextCursor: String? = null,
    val filterType: CategoryFilterType = CategoryFilterType.ALL,
    val categoryError: Result.Error? = null,
    val carouselError: Result.Error? = null,
    /** In-progress topics for the "Continue Quiz" horizontal carousel. */
    val inProgressTopics: List<InProgressTopic> = emptyList(),
    val inProgressNextCursor: String? = null,
    val inProgressHasMore: Boolean = true,
    /** True on first load of Continue Quiz. */
    val isInProgressLoading: Boolean = false,
    /** True while fetching next page for Continue Quiz. */
    val isInProgressLoadingNextPage: Boolean = false,
) {
    /**
     * Derived from filterType rather than stored, so the selected tab and the active filter can
     * never disagree after copy().
     */
    val selectedTabIndex: Int get() = filterType.tabIndex
}
