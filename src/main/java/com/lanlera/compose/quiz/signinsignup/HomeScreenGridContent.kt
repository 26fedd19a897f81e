/*
 * Fills the home screen's lazy grid when applied to a LazyGridScope. Rows go in a fixed order: an
 * optional full-width in-progress section, then one of three outcomes. Those are an initial
 * loading spinner, an empty-state row, or one cell per category followed by an optional next-page
 * spinner. All state comes from constructor values, so a new instance is needed whenever flags,
 * lists or callbacks change. Category actions report only the category id.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.topic.InProgressTopic

/**
 * Implementing (LazyGridScope) -> Unit lets an instance be passed wherever grid content is
 * expected.
 */
internal class HomeScreenGridContent(
    private val inProgressTopics: List<InProgressTopic>,
    private val isInProgressLoading: Boolean,
    private val isLoadingInitial: Boolean,
    private val categories: List<Category>,
    private val isRefreshing: Boolean,
    private val isLoadingNextPage: Boolean,
    private val isInProgressLoadingNextPage: Boolean,
    private val inProgressListState: LazyListState,
    private val onPlayTopic: (String) -> Unit,
    private val selectedTab: Int,
    private val pendingFavorites: Set<String>,
    private val onToggleFavorite: (String) -> Unit,
    private val onPremiumCategorySelected: (String) -> Unit,
    private val onCategorySelected: (String) -> Unit
) : (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        // In-progress topics section, shown while loading or when there are topics
        if (inProgressTopics.isNotEmpty() || isInProgressLoading) {
            // maxLineSpan makes the section fill the whole row whatever the column count. It is
            // added even with no topics while loading, so the section appears during loading.
            scope.item(span = { GridItemSpan(maxLineSpan) }, content = inProgressContent(
                inProgressTopics = inProgressTopics,
                isInProgressLoading = isInProgressLoading,
                isInProgressLoadingNextPage = isInProgressLoadingNextPage,
                inProgressListState = inProgressListState,
                onPlayTopic = onPlayTopic
            ))
        }

        // The initial-load flag wins: while it is true, no category cells are emitted even if
        // categories is non-empty.
        if (isLoadingInitial) {
            scope.item(span = { GridItemSpan(maxLineSpan) }) {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }
        } else if (categories.isEmpty() && !isRefreshing) {
            // The empty state appears only when not refreshing. A refresh with no categories falls
            // to the else branch with count 0, so at most the next-page spinner shows.
            scope.item(span = { GridItemSpan(maxLineSpan) }, content = emptyContent(selectedTab))
        } else {
            // Keys are category ids, so ids must be unique; a duplicate key makes the lazy grid
            // throw.
            scope.items(
                count = categories.size,
                key = { index -> categories[index].id },
                itemContent = { index ->
                    val category = categories[index]
                    CategoryItem(
                        label = category.title,
                        color = category.color,
                        difficultyLevel = category.difficultyLevel,
                        isPremiumLocked = category.isPremiumLocked,
                        isFavorite = category.isFavorite,
                        isFavoritePending = category.id in pendingFavorites,
                        totalQuestions = category.totalQuestions,
                        onToggleFavorite = remember(onToggleFavorite, category) {
                            { onToggleFavorite(category.id) }
                        },
                        onClick = remember(category, onPremiumCategorySelected, onCategorySelected) {
                            {
                                // A premium-locked category calls only onPremiumCategorySelected.
                                // The lambda is remembered per category object, so it is rebuilt
                                // when the category changes.
                                if (category.isPremiumLocked) onPremiumCategorySelected(category.id)
                                else onCategorySelected(category.id)
                            }
                        }
                    )
                }
            )
            // The next-page spinner is appended after the last cell and only in this branch. It
            // never appears alongside the initial spinner or the empty state.
            if (isLoadingNextPage) {
                scope.item(
                    span = { GridItemSpan(maxLineSpan) }
                ) {
                    Box(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }
            }
        }
    }
}
