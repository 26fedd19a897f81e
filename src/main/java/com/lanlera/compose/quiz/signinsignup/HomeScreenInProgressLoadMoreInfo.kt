/*
 * Reads the in-progress list's layout into the triple that HomeScreenInProgressLoadMoreCollector
 * checks.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

internal class HomeScreenInProgressLoadMoreInfo(
    private val inProgressListState: LazyListState,
    private val currentIsInProgressLoadingNextPage: State<Boolean>,
) : () -> Triple<Boolean, Int, Boolean> {
    override fun invoke(): Triple<Boolean, Int, Boolean> {
        val totalItems = inProgressListState.layoutInfo.totalItemsCount
        val lastVisible = inProgressListState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        // The list is near its end only when its final item is visible. With 5 items, index 4
        // passes and 3 fails, and an empty list never passes.
        val nearEnd = totalItems > 0 && lastVisible >= totalItems - 1
        return Triple(nearEnd, totalItems, currentIsInProgressLoadingNextPage.value)
    }
}
