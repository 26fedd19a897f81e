/*
 * Runs a three-tab search screen by keeping one SearchUiState in a StateFlow and changing it from
 * coroutines in viewModelScope. Typed text goes through onQueryChanged, which calls executeSearch
 * after a debounce. executeSearch cancels the earlier jobs, resets the lists and paging, and then
 * fetches either a two-list preview or the first page of the active tab. The two loadNext methods
 * append pages only while their own tab is active. A cooldown after any failed page blocks both of
 * them, and the three Job fields let a new query or clearSearch stop earlier requests.
 */
package com.lanlera.compose.quiz.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanlera.compose.quiz.networkResult.Result
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SearchViewModel(
    private val searchRepository: SearchRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    /**
     * searchJob holds the debounced first fetch, and each pagination job is kept so that
     * executeSearch, a blank query or clearSearch can cancel it.
     */
    private var searchJob: Job? = null
    private var topicsPaginationJob: Job? = null
    private var categoriesPaginationJob: Job? = null

    /**
     * Zero means no recent failure. Otherwise it holds the wall-clock time of the last failed page
     * load from either list, so one failure pauses paging for both lists.
     */
    private var lastPaginationFailureTime = 0L

    fun onTabSelected(tab: SearchTab) {
        // Reselecting the current tab returns early, so no refetch happens.
        if (_uiState.value.activeTab == tab) return
        _uiState.update { it.copy(activeTab = tab) }

        // Trigger new search if there is an active query
        if (_uiState.value.query.isNotBlank()) {
            // Runs with no debounce, since the text was already typed. executeSearch reads
            // activeTab inside its coroutine, so the newly chosen tab decides which fetch runs.
            executeSearch(_uiState.value.query, delaySearch = false)
        }
    }

    fun onQueryChanged(newQuery: String) {
        _uiState.update { it.copy(query = newQuery) }
        // Cancelled before the blank check, so a pending debounced search for the old text never
        // reaches the repository.
        searchJob?.cancel()

        if (newQuery.isBlank()) {
            topicsPaginationJob?.cancel()
            categoriesPaginationJob?.cancel()
            _uiState.update {
                // Building a fresh default state keeps only the query and the tab, which clears
                // results, counts, errors and isSearching in one step.
                SearchUiState(
                    query = newQuery,
                    activeTab = it.activeTab
                )
            }
            return
        }

        executeSearch(newQuery, delaySearch = true)
    }

    private fun executeSearch(query: String, delaySearch: Boolean) {
        // All three jobs are cancelled before the reset below, so requests for an older query or
        // page are stopped before the lists are emptied.
        searchJob?.cancel()
        topicsPaginationJob?.cancel()
        categoriesPaginationJob?.cancel()

        // Reset lists and paging
        _uiState.update {
            it.copy(
                topics = emptyList(),
                categories = emptyList(),
                topicsCurrentPage = SearchConfig.DEFAULT_PAGE,
                categoriesCurrentPage = SearchConfig.DEFAULT_PAGE,
                topicsTotalCount = 0,
                categoriesTotalCount = 0,
                topicsHasMore = false,
                categoriesHasMore = false,
                topicsIsLoadingMore = false,
                categoriesIsLoadingMore = false,
                hasSearched = false,
                error = null
            )
        }

        searchJob = viewModelScope.launch {
            if (delaySearch) {
                // Typing "cat" quickly starts three jobs. Each keystroke cancels the previous job
                // while it waits, so only "cat" is searched, once 350 ms pass with no further
                // typing.
                delay(DEBOUNCE_DELAY_MS)
            }
            // Set only after the debounce, so isSearching stays false while the delay is pending.
            _uiState.update { it.copy(isSearching = true) }
            // Only the request uses the trimmed text. The stored query keeps the user's spaces.
            val trimmedQuery = query.trim()

            when (_uiState.value.activeTab) {
                SearchTab.ALL -> fetchAllPreview(trimmedQuery)
                SearchTab.TOPICS -> fetchTopicsInitial(trimmedQuery)
                SearchTab.CATEGORIES -> fetchCategoriesInitial(trimmedQuery)
            }
        }
    }

    private suspend fun fetchAllPreview(query: String) {
        // The two requests run at the same time, each limited to PREVIEW_PAGE_SIZE items from the
        // first page.
        val topicsDeferred = viewModelScope.async {
            searchRepository.searchTopics(query = query, page = SearchConfig.DEFAULT_PAGE, limit = SearchConfig.PREVIEW_PAGE_SIZE)
        }
        val categoriesDeferred = viewModelScope.async {
            searchRepository.searchCategories(query = query, page = SearchConfig.DEFAULT_PAGE, limit = SearchConfig.PREVIEW_PAGE_SIZE)
        }

        val topicsResult = topicsDeferred.await()
        val categoriesResult = categoriesDeferred.await()

        // The search counts as failed only when both requests fail, and then the topics error is
        // the one reported.
        if (topicsResult is Result.Error && categoriesResult is Result.Error) {
            _uiState.update {
                it.copy(isSearching = false, hasSearched = true, error = topicsResult)
            }
            return
        }

        // A side that failed contributes an empty list and a count of zero, so the other side's
        // results still show.
        val topicItems = if (topicsResult is Result.Success) topicsResult.data.items else emptyList()
        val topicCount = if (topicsResult is Result.Success) topicsResult.data.totalCount else 0
        val categoryItems = if (categoriesResult is Result.Success) categoriesResult.data.items else emptyList()
        val categoryCount = if (categoriesResult is Result.Success) categoriesResult.data.totalCount else 0

        _uiState.update {
            // Both hasMore flags stay false because the preview tab never pages. The error is the
            // first failure found, so if topics succeed and categories fail, topics show alongside
            // the categories error.
            it.copy(
                isSearching = false,
                topics = topicItems,
                topicsTotalCount = topicCount,
                topicsHasMore = false,
                categories = categoryItems,
                categoriesTotalCount = categoryCount,
                categoriesHasMore = false,
                hasSearched = true,
                error = (topicsResult as? Result.Error) ?: (categoriesResult as? Result.Error)
            )
        }
    }

    private suspend fun fetchTopicsInitial(query: String) {
        val result = searchRepository.searchTopics(query = query, page = SearchConfig.DEFAULT_PAGE, limit = SearchConfig.DEFAULT_PAGE_SIZE)
        if (result is Result.Success) {
            // hasMore compares the loaded size with the server total. For example, 20 items of 45
            // gives true, and 45 of 45 gives false.
            _uiState.update {
                it.copy(
                    isSearching = false,
                    topics = result.data.items,
                    topicsTotalCount = result.data.totalCount,
                    topicsCurrentPage = SearchConfig.DEFAULT_PAGE,
                    topicsHasMore = result.data.items.size < result.data.totalCount,
                    hasSearched = true
                )
            }
        } else if (result is Result.Error) {
            // The lists stay empty from the reset in executeSearch, so only the error is shown.
            _uiState.update {
                it.copy(isSearching = false, hasSearched = true, error = result)
            }
        }
    }

    private suspend fun fetchCategoriesInitial(query: String) {
        // Mirrors fetchTopicsInitial for categories, using the full page size and the same hasMore
        // rule.
        val result = searchRepository.searchCategories(query = query, page = SearchConfig.DEFAULT_PAGE, limit = SearchConfig.DEFAULT_PAGE_SIZE)
        if (result is Result.Success) {
            _uiState.update {
                it.copy(
                    isSearching = false,
                    categories = result.data.items,
                    categoriesTotalCount = result.data.totalCount,
                    categoriesCurrentPage = SearchConfig.DEFAULT_PAGE,
                    categoriesHasMore = result.data.items.size < result.data.totalCount,
                    hasSearched = true
                )
            }
        } else if (result is Result.Error) {
            _uiState.update {
                it.copy(isSearching = false, hasSearched = true, error = result)
            }
        }
    }

    fun loadNextTopicsPage() {
        val currentState = _uiState.value
        // Paging is tied to the active tab. Rows in the ALL preview never load more.
        if (currentState.activeTab != SearchTab.TOPICS) return
        if (currentState.topicsIsLoadingMore || !currentState.topicsHasMore || currentState.query.isBlank()) return

        // After a failure at time T, every call before T + 3000 ms returns silently. A later
        // success resets the timestamp to zero.
        if (System.currentTimeMillis() - lastPaginationFailureTime < PAGINATION_COOLDOWN_MS) return

        // The next page is taken from the snapshot, so a page that fails does not advance
        // topicsCurrentPage and is retried after the cooldown.
        val nextPage = currentState.topicsCurrentPage + 1
        topicsPaginationJob = viewModelScope.launch {
            _uiState.update { it.copy(topicsIsLoadingMore = true) }
            // Uses the query from the snapshot taken when the call started, not the live state.
            val result = searchRepository.searchTopics(
                query = currentState.query.trim(), page = nextPage, limit = SearchConfig.DEFAULT_PAGE_SIZE
            )
            if (result is Result.Success) {
                lastPaginationFailureTime = 0L
                _uiState.update {
                    // Appends to the list as it is when the result arrives. For example, 20 loaded
                    // plus 20 new of 45 keeps hasMore true, and a final 5 makes 45, which stops
                    // paging.
                    val combined = it.topics + result.data.items
                    it.copy(
                        topics = combined,
                        topicsTotalCount = result.data.totalCount,
                        topicsCurrentPage = nextPage,
                        topicsHasMore = combined.size < result.data.totalCount,
                        topicsIsLoadingMore = false
                    )
                }
            } else if (result is Result.Error) {
                // This shared timestamp also blocks loadNextCategoriesPage for the cooldown.
                lastPaginationFailureTime = System.currentTimeMillis()
                _uiState.update {
                    it.copy(topicsIsLoadingMore = false, error = result)
                }
            }
        }
    }

    fun loadNextCategoriesPage() {
        // Same flow as loadNextTopicsPage, applied to the categories fields and
        // categoriesPaginationJob.
        val currentState = _uiState.value
        if (currentState.activeTab != SearchTab.CATEGORIES) return
        if (currentState.categoriesIsLoadingMore || !currentState.categoriesHasMore || currentState.query.isBlank()) return

        if (System.currentTimeMillis() - lastPaginationFailureTime < PAGINATION_COOLDOWN_MS) return

        val nextPage = currentState.categoriesCurrentPage + 1
        categoriesPaginationJob = viewModelScope.launch {
            _uiState.update { it.copy(categoriesIsLoadingMore = true) }
            val result = searchRepository.searchCategories(
                query = currentState.query.trim(), page = nextPage, limit = SearchConfig.DEFAULT_PAGE_SIZE
            )
            if (result is Result.Success) {
                lastPaginationFailureTime = 0L
                _uiState.update {
                    val combined = it.categories + result.data.items
                    it.copy(
                        categories = combined,
                        categoriesTotalCount = result.data.totalCount,
                        categoriesCurrentPage = nextPage,
                        categoriesHasMore = combined.size < result.data.totalCount,
                        categoriesIsLoadingMore = false
                    )
                }
            } else if (result is Result.Error) {
                lastPaginationFailureTime = System.currentTimeMillis()
                _uiState.update {
                    it.copy(categoriesIsLoadingMore = false, error = result)
                }
            }
        }
    }

    fun unlockCategoryLocally(categoryId: String) {
        // Marks the category unlocked in both lists without a refetch: every topic whose category
        // id matches, and the category with that id. The next search replaces these rows with
        // server data.
        _uiState.update {
            it.copy(
                topics = it.topics.map { item ->
                    if (item.category.id == categoryId) {
                        item.copy(category = item.category.copy(unlocked = true))
                    } else item
                },
                categories = it.categories.map { item ->
                    if (item.id == categoryId) {
                        item.copy(unlocked = true)
                    } else item
                }
            )
        }
    }

    fun clearError() {
        // Clears only the error and leaves the results as they are.
        _uiState.update { it.copy(error = null) }
    }

    fun clearSearch() {
        // Unlike a blank query, this also resets the query to the default and keeps only the
        // active tab.
        searchJob?.cancel()
        topicsPaginationJob?.cancel()
        categoriesPaginationJob?.cancel()
        _uiState.update {
            SearchUiState(activeTab = it.activeTab)
        }
    }

    companion object {
        /**
         * The wait in executeSearch before a typed query is sent.
         */
        private const val DEBOUNCE_DELAY_MS = 350L
        /**
         * How long a failed page load blocks further paging of either list.
         */
        private const val PAGINATION_COOLDOWN_MS = 3000L
    }
}
