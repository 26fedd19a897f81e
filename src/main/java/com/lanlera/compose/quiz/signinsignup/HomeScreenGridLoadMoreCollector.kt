/*
 * Gets (nearEnd, totalItems, isLoading) triples and calls the latest load-more callback only when
 * the grid is near its end, nothing is loading and more pages remain.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.runtime.State

import kotlinx.coroutines.flow.FlowCollector

internal class HomeScreenGridLoadMoreCollector(
    private val currentHasMore: State<Boolean>,
    private val currentOnLoadMore: State<() -> Unit>,
) : FlowCollector<Triple<Boolean, Int, Boolean>> {
    override suspend fun emit(value: Triple<Boolean, Int, Boolean>) {
        val (nearEnd, _, isLoading) = value
        if (nearEnd && !isLoading && currentHasMore.value) {
            currentOnLoadMore.value.invoke()
        }
    }
}
