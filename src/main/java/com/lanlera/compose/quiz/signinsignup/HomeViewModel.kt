/*
 * Holds the home screen's state in one StateFlow and drives two separate cursor-paginated lists:
 * categories filtered by the selected tab, and in-progress topics for the logged-in user. Each
 * load first claims a loading flag with a compare-and-set on the state, then launches a coroutine
 * and stores it in a job field. That job's finally block clears the flags only if it is still the
 * stored job, so a cancelled load cannot clear the flags of the load that replaced it. A failed
 * page load blocks further page loads for five seconds, and refreshing or switching tabs lifts
 * that block. Favorite toggles update the list at once and track in-flight ids in a pending set.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.topic.TopicRepository
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class HomeViewModel(
    private val userRepository: UserRepository,
    private val categoryRepository: CategoryRepository,
    private val topicRepository: TopicRepository
) : ViewModel() {

    /**
     * Read once at construction; the in-progress load sends a request only when this value is a
     * User.LoggedInUser.
     */
    val user = userRepository.user

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * Shared by loadNextPage and refresh, so either one replaces the other's job here, and both
     * finally blocks compare against it.
     */
    private var paginationJob: Job? = null
    private var inProgressPaginationJob: Job? = null

    /**
     * Zero means no recent failure, because the current time minus zero is far larger than the
     * cooldown.
     */
    private var lastPaginationFailureTime = 0L
    private var lastInProgressPaginationFailureTime = 0L
    companion object {
        /**
         * Example: a failure stamped at 10,000 ms blocks a call at 13,000 ms (3,000 < 5,000) and
         * allows one at 15,000 ms.
         */
        private const val PAGINATION_FAILURE_COOLDOWN_MS = 5_000L
    }

    /**
     * Fire-and-forget: the job is not tracked, and no home state is cleared here.
     */
    fun signOut() {
        viewModelScope.launch {
            userRepository.logOut()
        }
    }

    /**
     * Returns quietly if a page or a refresh is already loading, if there are no more pages, or if
     * the cooldown is active. The loop retries when the state changed between the read and the
     * compare-and-set, so two callers cannot both claim the load.
     */
    fun loadNextPage() {
        var currentStateSnapshot: HomeUiState
        while (true) {
            currentStateSnapshot = _uiState.value
            if (currentStateSnapshot.isLoadingNextPage || currentStateSnapshot.isRefreshing || !currentStateSnapshot.hasMore) return
            if (System.currentTimeMillis() - lastPaginationFailureTime < PAGINATION_FAILURE_COOLDOWN_MS) return
            if (_uiState.compareAndSet(currentStateSnapshot, currentStateSnapshot.copy(isLoadingNextPage = true))) break
        }

        // Taken from the snapshot that won the compare-and-set, so the request matches the claimed
        // state; a null cursor after a reset asks for the first page.
        val cursor = currentStateSnapshot.nextCursor
        val filter = currentStateSnapshot.filterType.value

        paginationJob = viewModelScope.launch {
            try {
                val result = categoryRepository.fetchCategoriesPaginated(cursor = cursor, filter = filter)

                when (result) {
                    is Result.Success -> {
                        lastPaginationFailureTime = 0L
                        // Appends and then keeps the first entry for each id, so an item repeated
                        // across pages keeps its earlier place, e.g. [a,b] + [b,c] gives [a,b,c].
                        _uiState.update { current ->
                            current.copy(
                                categories = (current.categories + result.data.categories)
                                    .distinctBy { it.id },
                                isLoading = false,
                                isLoadingNextPage = false,
                                hasMore = result.data.hasMore,
                                nextCursor = result.data.nextCursor,
                                categoryError = null
                            )
                        }
                    }
                    is Result.Error -> {
                        // Starts the cooldown that the guard in loadNextPage checks.
                        lastPaginationFailureTime = System.currentTimeMillis()
                        _uiState.update { it.copy(isLoadingNextPage = false, isLoading = false, categoryError = result) }
                    }
                }
            } finally {
                val job = paginationJob
                // When onTabSelected or refresh has cancelled this job and stored a new one, this
                // check fails, and the newer load's flags stay set.
                if (job != null && job == coroutineContext[Job]) {
                    _uiState.update { current ->
                        current.copy(isLoading = false, isLoadingNextPage = false)
                    }
                }
            }
        }
    }

    /**
     * Claims isInProgressLoading for the first page (empty list) or isInProgressLoadingNextPage
     * for later pages. Either flag blocks re-entry. This path does not check isRefreshing.
     */
    fun loadNextPageInProgress() {
        var currentStateSnapshot: HomeUiState
        while (true) {
            currentStateSnapshot = _uiState.value
            if (currentStateSnapshot.isInProgressLoading || currentStateSnapshot.isInProgressLoadingNextPage || !currentStateSnapshot.inProgressHasMore) return
            if (System.currentTimeMillis() - lastInProgressPaginationFailureTime < PAGINATION_FAILURE_COOLDOWN_MS) return
            val newState = if (currentStateSnapshot.inProgressTopics.isEmpty()) {
                currentStateSnapshot.copy(isInProgressLoading = true)
            } else {
                currentStateSnapshot.copy(isInProgressLoadingNextPage = true)
            }
            if (_uiState.compareAndSet(currentStateSnapshot, newState)) break
        }

        val cursor = currentStateSnapshot.inProgressNextCursor

        // Started only once stored, so the finally's ownership check sees this job even when the
        // body ends without suspending (no user).
        inProgressPaginationJob = viewModelScope.launch(start = CoroutineStart.LAZY) {
            try {
                // With no logged-in user, no request is sent and no failure time is stamped, so no
                // cooldown follows; the finally still clears the loading flags.
                val user = user as? User.LoggedInUser ?: return@launch
                val result = topicRepository.fetchInProgressTopicsPaginated(
                    userId = user.id,
                    cursor = cursor
                )
                when (result) {
                    is Result.Success -> {
                        lastInProgressPaginationFailureTime = 0L
                        val response = result.data
                        // Merges pages and removes duplicates by topicId, keeping the earlier
                        // copy.
                        _uiState.update { state ->
                            state.copy(
                                inProgressTopics = (state.inProgressTopics + response.data)
                                    .distinctBy { it.topicId },
                                inProgressNextCursor = response.pagination.nextCursor,
                                inProgressHasMore = response.pagination.hasMore,
                                isInProgressLoading = false,
                                isInProgressLoadingNextPage = false
                            )
                        }
                    }
                    is Result.Error -> {
                        // Failures here set carouselError rather than categoryError, so the two
                        // lists report errors separately.
                        lastInProgressPaginationFailureTime = System.currentTimeMillis()
                        _uiState.update {
                            it.copy(
                                carouselError = result,
                                isInProgressLoading = false,
                                isInProgressLoadingNextPage = false
                            )
                        }
                    }
                }
            } finally {
                val job = inProgressPaginationJob
                if (job != null && job == coroutineContext[Job]) {
                    _uiState.update {
                        it.copy(isInProgressLoading = false, isInProgressLoadingNextPage = false)
                    }
                }
            }
        }
        // Started only after the assignment above.
        inProgressPaginationJob?.start()
    }

    /**
     * Clears the list, the cursor and the cooldown, and sets inProgressHasMore to true, so the
     * guard in loadNextPageInProgress passes and claims the first-page flag. Once a new job is
     * stored, the cancelled job's finally no longer matches it.
     */
    fun refreshInProgressTopics() {
        inProgressPaginationJob?.cancel()
        lastInProgressPaginationFailureTime = 0L
        _uiState.update {
            it.copy(
                carouselError = null,
                inProgressTopics = emptyList(),
                inProgressNextCursor = null,
                inProgressHasMore = true,
                isInProgressLoading = false,
                isInProgressLoadingNextPage = false
            )
        }
        loadNextPageInProgress()
    }

    fun onTabSelected(tabIndex: Int) {
        val newFilterType = CategoryFilterType.fromTabIndex(tabIndex)
        // Reselecting the current tab does nothing, so the list and the load in flight are kept.
        if (_uiState.value.filterType == newFilterType) return

        // isLoading is set to true below and stays true until the new load finishes; it does not
        // block loadNextPage, which checks only isLoadingNextPage, isRefreshing and hasMore.
        paginationJob?.cancel()
        lastPaginationFailureTime = 0L
        _uiState.update {
            it.copy(
                categories = emptyList(),
                isLoading = true,
                isLoadingNextPage = false,
                hasMore = true,
                nextCursor = null,
                filterType = newFilterType,
                categoryError = null
            )
        }
        // Must follow the reset, because loadNextPage reads the cursor and the filter from the
        // updated state.
        loadNextPage()
    }

    /**
     * isRefreshing blocks loadNextPage until this job's finally clears it. The first page replaces
     * the list instead of being appended. Failures here set no cooldown. The in-progress carousel
     * is reset at the same time.
     */
    fun refresh() {
        paginationJob?.cancel()
        lastPaginationFailureTime = 0L
        _uiState.update {
            it.copy(
                categories = emptyList(),
                isRefreshing = true,
                isLoadingNextPage = false,
                hasMore = true,
                nextCursor = null,
                categoryError = null
            )
        }
        refreshInProgressTopics()

        paginationJob = viewModelScope.launch {
            try {
                // Reads the filter when the job runs, not when refresh was called.
                val currentState = _uiState.value
                val filter = currentState.filterType.value

                val result = categoryRepository.fetchCategoriesPaginated(cursor = null, filter = filter)
                when (result) {
                    is Result.Success -> {
                        _uiState.update { current ->
                            current.copy(
                                categories = result.data.categories
                                    .distinctBy { it.id },
                                hasMore = result.data.hasMore,
                                nextCursor = result.data.nextCursor,
                                categoryError = null
                            )
                        }
                    }
                    is Result.Error -> {
                        _uiState.update { it.copy(categoryError = result) }
                    }
                }
            } finally {
                val job = paginationJob
                if (job != null && job == coroutineContext[Job]) {
                    // Clears isLoading and isRefreshing; isLoadingNextPage was already reset to
                    // false above.
                    _uiState.update { current ->
                        current.copy(isLoading = false, isRefreshing = false)
                    }
                }
            }
        }
    }

    /**
     * The favorite value is captured before the optimistic flip, so the request direction and any
     * revert both use the value from before the tap.
     */
    fun toggleFavorite(categoryId: String) {
        val currentCategory = _uiState.value.categories.find { it.id == categoryId } ?: return
        val isFavorite = currentCategory.isFavorite

        // An id still waiting for its request is ignored, so taps cannot overlap requests for the
        // same category.
        if (_uiState.value.pendingFavorites.contains(categoryId)) return

        // Optimistic update + mark as pending in one atomic step
        _uiState.update { current ->
            current.copy(
                categories = current.categories.map {
                    if (it.id == categoryId) it.copy(isFavorite = !isFavorite) else it
                },
                pendingFavorites = current.pendingFavorites + categoryId
            )
        }

        viewModelScope.launch {
            // A category that was not a favorite is added; one that was is removed.
            val result = if (!isFavorite) {
                categoryRepository.addFavoriteCategory(categoryId)
            } else {
                categoryRepository.removeFavoriteCategory(categoryId)
            }

            when (result) {
                is Result.Error -> {
                    // Revert optimistic update + remove from pending
                    _uiState.update { current ->
                        current.copy(
                            categories = current.categories.map {
                                // Restores the captured value and reports the error through
                                // categoryError.
                                if (it.id == categoryId) it.copy(isFavorite = isFavorite) else it
                            },
                            pendingFavorites = current.pendingFavorites - categoryId,
                            categoryError = result
                        )
                    }
                }
                else -> {
                    // Any result other than Error keeps the optimistic value and only releases the
                    // pending mark.
                    _uiState.update { current ->
                        current.copy(pendingFavorites = current.pendingFavorites - categoryId)
                    }
                }
            }
        }
    }

    /**
     * Changes only local state and makes no repository call. An unknown id returns the same state,
     * so the StateFlow emits nothing.
     */
    fun unlockCategoryLocally(categoryId: String) {
        _uiState.update { current ->
            val index = current.categories.indexOfFirst { it.id == categoryId }
            if (index != -1) {
                val updatedCategories = current.categories.toMutableList()
                updatedCategories[index] = updatedCategories[index].copy(unlocked = true)
                current.copy(categories = updatedCategories.toList())
            } else {
                current
            }
        }
    }

    /**
     * Clears only the category list's error; carouselError is cleared separately.
     */
    fun clearCategoryError() {
        _uiState.update { current ->
            current.copy(categoryError = null)
        }
    }

    fun clearCarouselError() {
        // Clears only the carousel's error, leaving categoryError as it is.
        _uiState.update { it.copy(carouselError = null) }
    }
}
