/*
 * Maps a grid index to its Category and delegates the span choice, so spans can depend on item
 * data.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class HomeScreenItemSpan(
    private val span: (LazyGridItemSpanScope, Category) -> GridItemSpan,
    private val items: List<Category>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside items throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
