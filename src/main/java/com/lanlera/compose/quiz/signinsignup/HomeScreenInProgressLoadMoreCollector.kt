/*
 * Takes the triples from HomeScreenInProgressLoadMoreInfo and calls the current in-progress
 * load-more callback only when near the end, not loading and more remain. totalItems is ignored.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.runtime.State

import kotlinx.coroutines.flow.FlowCollector

internal class HomeScreenInProgressLoadMoreCollector(
    private val currentInProgressHasMore: State<Boolean>,
    private val currentOnLoadMoreInProgress: State<() -> Unit>,
) : FlowCollector<Triple<Boolean, Int, Boolean>> {
    override suspend fun emit(value: Triple<Boolean, Int, Boolean>) {
        val (nearEnd, _, isLoading) = value
        if (nearEnd && !isLoading && currentInProgressHasMore.value) {
            currentOnLoadMoreInProgress.value.invoke()
        }
    }
}
