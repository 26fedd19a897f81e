/*
 * Holds the immutable state of the search screen: the query, the selected tab, whether a search is
 * running, separate result and paging data for topics and categories, and an optional error.
 */
package com.lanlera.compose.quiz.search

import com.lanlera.compose.quiz.networkResult.Result

/**
 * Each result kind keeps its own list, total, page and loading flags, so topics and categories can
 * be paged separately.
 */
data class SearchUiState(
    val query: String = "",
    val activeTab: SearchTab = SearchTab.ALL,
    val isSearching: Boolean = false,

    // Topics
    val topics: List<TopicSearchItem> = emptyList(),
    val topicsTotalCount: Int = 0,
    val topicsCurrentPage: Int = SearchConfig.DEFAULT_PAGE,
    val topicsHasMore: Boolean = false,
    val topicsIsLoadingMore: Boolean = false,

    // Categories
    val categories: List<CategorySearchItem> = emptyList(),
    val categoriesTotalCount: Int = 0,
    val categoriesCurrentPage: Int = SearchConfig.DEFAULT_PAGE,
    val categoriesHasMore: Boolean = false,
    val categoriesIsLoadingMore: Boolean = false,

    val hasSearched: Boolean = false,
    val error: Result.Error? = null
)
