package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.State

/**
 * Returns Triple(nearEnd, totalItems, currentIsLoadingNextPage), used to decide whether to load the
 * next page. nearEnd is true when the last visible item is within the last three items.
 */
internal class HomeScreenGridLoadMoreInfo(
    private val gridState: LazyGridState,
    private val currentIsLoadingNextPage: State<Boolean>,
) : () -> Triple<Boolean, Int, Boolean> {
    override fun invoke(): Triple<Boolean, Int, Boolean> {
        val totalItems = gridState.layoutInfo.totalItemsCount
        val lastVisible = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        // With 20 items, this is true once index 17 or later is visible. With no visible item, the
        // 0 fallback makes it true only for three or fewer items.
        val nearEnd = totalItems > 0 && lastVisible >= totalItems - 3
        return Triple(nearEnd, totalItems, currentIsLoadingNextPage.value)
    }
}
