/*
 * Renders the search screen from a SearchUiState snapshot and sends every user action back through
 * callbacks. The screen itself holds only focus, scroll and list positions. SearchScreen picks one
 * content branch from the state flags: a spinner while searching, a hint before any search, a
 * no-results message, or results for the active tab. The ALL tab shows a non-lazy preview of both
 * lists, with buttons that switch tabs. The TOPICS and CATEGORIES tabs share one generic lazy list
 * that asks for the next page as its end comes into view, while the tab bar draws raised tabs
 * whose colors and accessibility state follow the selected flag.
 */
package com.lanlera.compose.quiz.search

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Label
import androidx.compose.material.icons.filled.StickyNote2
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.Lumio3DContainer
import com.lanlera.compose.quiz.components.LumioButton
import com.lanlera.compose.quiz.components.LumioSearchBar
import com.lanlera.compose.quiz.components.LumioSnackbarHost
import com.lanlera.compose.quiz.signinsignup.SignInSignUpTopAppBar

/**
 * Moves the color the given fraction of the way toward black; the default 0.18 gives the selected
 * tab's bottom lip a darker edge of its primary fill.
 */
private fun Color.darken(fraction: Float = 0.18f): Color = lerp(this, Color.Black, fraction)

/**
 * Stateless entry point: every value comes from uiState, and every change goes out through a
 * callback, so the caller owns query, tab and paging state.
 */
@Composable
fun SearchScreen(
    uiState: SearchUiState,
    snackbarHostState: SnackbarHostState,
    onQueryChanged: (String) -> Unit,
    onTabSelected: (SearchTab) -> Unit,
    onClearSearch: () -> Unit,
    onLoadNextTopicsPage: () -> Unit,
    onLoadNextCategoriesPage: () -> Unit,
    onTopicClick: (TopicSearchItem) -> Unit,
    onCategoryClick: (CategorySearchItem) -> Unit,
    onNavUp: () -> Unit,
) {
    // Remembered so the same requester survives recomposition; it is handed to the search bar
    // below and used by the one-time effect to focus it.
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Keyed on Unit, so it runs once when the screen enters composition, not on every
    // recomposition. It runs after that first composition is applied, once the requester has been
    // passed to the search bar. If no keyboard controller is available, only focus is requested.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
        keyboardController?.show()
    }

    Scaffold(
        topBar = {
            SignInSignUpTopAppBar(
                title = stringResource(R.string.search_title),
                onNavUp = onNavUp,
            )
        },
        snackbarHost = { LumioSnackbarHost(hostState = snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
        ) {
            // Search bar
            Box(modifier = Modifier.padding(horizontal = 16.dp)) {
                // Typing goes straight out through onQueryChanged; the search action only hides
                // the keyboard and sends no separate submit.
                LumioSearchBar(
                    query = uiState.query,
                    onQueryChange = onQueryChanged,
                    placeholder = stringResource(R.string.search_placeholder),
                    focusRequester = focusRequester,
                    onClear = onClearSearch,
                    onSearch = { keyboardController?.hide() },
                )
            }

            Spacer(Modifier.height(16.dp))

            // Tab bar
            SearchFilterTabBar(
                selectedTab = uiState.activeTab,
                onTabSelected = onTabSelected,
            )

            Spacer(Modifier.height(16.dp))

            // Content area
            when {
                // The order of branches matters: isSearching is checked first, so the spinner
                // replaces any earlier results while a search runs, even when hasSearched is
                // already true.
                uiState.isSearching -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(32.dp),
                            color = MaterialTheme.colorScheme.primary,
                            strokeWidth = 3.dp,
                        )
                    }
                }

                // Before the first search the hint is shown whatever tab is active.
                !uiState.hasSearched -> {
                    EmptySearchState(message = stringResource(R.string.search_hint_message))
                }

                // This message needs both lists to be empty, whichever tab is active. On the
                // TOPICS tab with no topics but some categories, the paginated list below is shown
                // with only its header.
                uiState.hasSearched && uiState.topics.isEmpty() && uiState.categories.isEmpty() -> {
                    EmptySearchState(message = stringResource(R.string.search_no_results))
                }

                // The earlier branches guarantee that here a search has finished and at least one
                // of the two lists is non-empty.
                uiState.hasSearched -> {
                    when (uiState.activeTab) {
                        SearchTab.ALL -> {
                            // The see-all actions reuse onTabSelected, so moving from a preview to
                            // a full list is an ordinary tab change in the caller's state.
                            AllPreviewContent(
                                topics = uiState.topics,
                                topicsTotalCount = uiState.topicsTotalCount,
                                categories = uiState.categories,
                                categoriesTotalCount = uiState.categoriesTotalCount,
                                onTopicClick = onTopicClick,
                                onCategoryClick = onCategoryClick,
                                onGoToTopics = { onTabSelected(SearchTab.TOPICS) },
                                onGoToCategories = { onTabSelected(SearchTab.CATEGORIES) },
                            )
                        }

                        SearchTab.TOPICS -> {
                            // Topic keys join category id and topic id. For example, category "c1"
                            // and topic "t9" give "c1:t9", so the same topic id under two
                            // categories still gets distinct keys.
                            PaginatedSearchListContent(
                                items = uiState.topics,
                                totalCount = uiState.topicsTotalCount,
                                headerLabel = stringResource(R.string.search_section_topics),
                                isLoadingMore = uiState.topicsIsLoadingMore,
                                hasMore = uiState.topicsHasMore,
                                onLoadMore = onLoadNextTopicsPage,
                                keySelector = { it.category.id + ":" + it.id },
                            ) { item ->
                                SearchResultTopicItem(
                                    item = item,
                                    onClick = { onTopicClick(item) },
                                )
                            }
                        }

                        SearchTab.CATEGORIES -> {
                            // Categories are keyed by id alone, so ids must be unique within the
                            // list; LazyColumn rejects duplicate keys.
                            PaginatedSearchListContent(
                                items = uiState.categories,
                                totalCount = uiState.categoriesTotalCount,
                                headerLabel = stringResource(R.string.search_section_categories),
                                isLoadingMore = uiState.categoriesIsLoadingMore,
                                hasMore = uiState.categoriesHasMore,
                                onLoadMore = onLoadNextCategoriesPage,
                                keySelector = { it.id },
                            ) { item ->
                                SearchResultCategoryItem(
                                    item = item,
                                    onClick = { onCategoryClick(item) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Generic lazy list with a count header, an optional loading row and a trailing spacer. It
 * triggers onLoadMore as the end of the list comes into view, and the caller decides whether a
 * load is already running through isLoadingMore and hasMore.
 */
@Composable
private fun <T> PaginatedSearchListContent(
    items: List<T>,
    totalCount: Int,
    headerLabel: String,
    isLoadingMore: Boolean,
    hasMore: Boolean,
    onLoadMore: () -> Unit,
    keySelector: ((T) -> Any)?,
    itemContent: @Composable (T) -> Unit,
) {
    // The effect below is keyed on this state, so the paging observer lives as long as this list
    // position is remembered.
    val listState = rememberLazyListState()

    // Keep lambda refs always fresh so the snapshotFlow closure below detects
    // new callbacks/values without needing keys in the LaunchedEffect.
    val currentOnLoadMore = rememberUpdatedState(onLoadMore)
    // hasMore is read through this holder at collection time, so a page that ends the results
    // stops further loads without restarting the effect.
    val currentHasMore = rememberUpdatedState(hasMore)

    // Observe layout info through snapshotFlow and request the next page
    // when the end of the list comes into view.
    LaunchedEffect(listState) {
        // The block re-runs whenever layoutInfo changes, but snapshotFlow emits only when the
        // Boolean result changes. So onLoadMore fires when the condition turns true, not on every
        // scroll frame.
        snapshotFlow {
            // totalItemsCount counts every row, not just data items: the header, each item, the
            // loading row when shown, and the trailing spacer.
            val info = listState.layoutInfo
            val total = info.totalItemsCount
            // With 20 items and no loading row, total is 22 (header + 20 + spacer), so loading
            // starts once the last visible index reaches 19. With no items, total is 2 and the
            // threshold is -1, so the check is true at once.
            val lastVisible = info.visibleItemsInfo.lastOrNull()?.index ?: 0
            // The total > 0 guard stops a request before the list has laid out any rows.
            total > 0 && lastVisible >= total - 3
        }.collect { shouldLoad ->
            if (shouldLoad && currentHasMore.value) {
                // Invokes the latest callback passed in, not the one captured when the effect
                // started.
                currentOnLoadMore.value()
            }
        }
    }

    // The list fills the remaining height of the column, so it scrolls on its own beneath the
    // fixed search bar and tabs.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
            .padding(top = 8.dp),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Fixed string keys "header" and "loading_more" share the key space with item keys, so an
        // item key equal to either would clash.
        item(key = "header") {
            // Shows the full result count, not items.size, so the header stays the same while
            // pages load. With label L and a count of 42, it reads "L · 42 " followed by the
            // suffix string.
            val headerText = "$headerLabel · $totalCount ${stringResource(R.string.search_section_results_suffix)}"
            Text(
                text = headerText,
                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // A null keySelector makes LazyColumn key rows by position.
        items(
            items = items,
            key = keySelector,
        ) { item ->
            itemContent(item)
        }

        // The loading row is added only while a page loads; it also raises totalItemsCount and so
        // moves the paging threshold.
        if (isLoadingMore) {
            item(key = "loading_more") {
                LoadingIndicator()
            }
        }

        // The trailing spacer has no key and counts as one row in the paging threshold above.
        item {
            Spacer(Modifier.height(12.dp))
        }
    }
}

/**
 * Three equal-width tabs; each tab's selected flag comes from comparing selectedTab with its own
 * SearchTab value, so at most one is selected.
 */
@Composable
fun SearchFilterTabBar(
    selectedTab: SearchTab,
    onTabSelected: (SearchTab) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icons pass a null contentDescription because each tab sets its own description in
        // SearchFilterTab's semantics.
        SearchFilterTab(
            modifier = Modifier.weight(1f),
            selected = selectedTab == SearchTab.ALL,
            labelResId = R.string.search_tab_all,
            contentDescriptionResId = R.string.cd_search_tab_all,
            onClick = { onTabSelected(SearchTab.ALL) },
            icon = {
                Icon(
                    imageVector = Icons.Filled.GridView,
                    contentDescription = null,
                    modifier = Modifier.height(18.dp),
                )
            },
        )
        SearchFilterTab(
            modifier = Modifier.weight(1f),
            selected = selectedTab == SearchTab.TOPICS,
            labelResId = R.string.search_tab_topics,
            contentDescriptionResId = R.string.cd_search_tab_topics,
            onClick = { onTabSelected(SearchTab.TOPICS) },
            icon = {
                Icon(
                    imageVector = Icons.Filled.StickyNote2,
                    contentDescription = null,
                    modifier = Modifier.height(18.dp),
                )
            },
        )
        SearchFilterTab(
            modifier = Modifier.weight(1f),
            selected = selectedTab == SearchTab.CATEGORIES,
            labelResId = R.string.search_tab_categories,
            contentDescriptionResId = R.string.cd_search_tab_categories,
            onClick = { onTabSelected(SearchTab.CATEGORIES) },
            icon = {
                Icon(
                    imageVector = Icons.Filled.Label,
                    contentDescription = null,
                    modifier = Modifier.height(18.dp),
                )
            },
        )
    }
}

/**
 * Builds every item passed in inside a scrolling Column with no lazy list, so it suits short
 * preview lists. There is no paging here; the buttons lead to the paginated tabs instead.
 */
@Composable
private fun AllPreviewContent(
    topics: List<TopicSearchItem>,
    topicsTotalCount: Int,
    categories: List<CategorySearchItem>,
    categoriesTotalCount: Int,
    onTopicClick: (TopicSearchItem) -> Unit,
    onCategoryClick: (CategorySearchItem) -> Unit,
    onGoToTopics: () -> Unit,
    onGoToCategories: () -> Unit,
) {
    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Topics preview section
        if (topics.isNotEmpty()) {
            // The header shows the total match count, which can be larger than the number of
            // preview rows below it.
            SectionHeader(
                label = stringResource(R.string.search_section_topics),
                count = topicsTotalCount,
            )
            topics.forEach { item ->
                SearchResultTopicItem(
                    item = item,
                    onClick = { onTopicClick(item) },
                )
            }
            // The see-all button appears only when more matches exist than are shown. For example,
            // 3 shown out of 12 gives a button with 12 that switches to the TOPICS tab.
            if (topicsTotalCount > topics.size) {
                LumioButton(
                    onClick = onGoToTopics,
                    modifier = Modifier.fillMaxWidth(),
                    containerColor = MaterialTheme.colorScheme.surface,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    borderColor = MaterialTheme.colorScheme.outline,
                    borderWidth = 2.dp,
                    bottomLipColor = MaterialTheme.colorScheme.outline,
                ) {
                    Text(
                        text = stringResource(R.string.search_see_all_topics, topicsTotalCount),
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            }
        }

        // Categories preview section
        if (categories.isNotEmpty()) {
            // The extra gap appears only when a topics section sits above. Together with the 16 dp
            // arrangement on each side, it leaves 40 dp before the categories header.
            if (topics.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
            }
            SectionHeader(
                label = stringResource(R.string.search_section_categories),
                count = categoriesTotalCount,
            )
            categories.forEach { item ->
                SearchResultCategoryItem(
                    item = item,
                    onClick = { onCategoryClick(item) },
                )
            }
            // Same rule as for topics: the button appears only when categoriesTotalCount exceeds
            // the categories shown, and it opens the CATEGORIES tab.
            if (categoriesTotalCount > categories.size) {
                LumioButton(
                    onClick = onGoToCategories,
                    modifier = Modifier.fillMaxWidth(),
                    containerColor = MaterialTheme.colorScheme.surface,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    borderColor = MaterialTheme.colorScheme.outline,
                    borderWidth = 2.dp,
                    bottomLipColor = MaterialTheme.colorScheme.outline,
                ) {
                    Text(
                        text = stringResource(R.string.search_see_all_categories, categoriesTotalCount),
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            }
        }

        // Bottom breathing room so the last row or button is not flush with the end of the scroll.
        Spacer(Modifier.height(12.dp))
    }
}

/**
 * A raised tab whose fill, lip, border and content color all switch on selected. The role and
 * semantics let accessibility services read it as a tab with its own description.
 */
@Composable
private fun SearchFilterTab(
    selected: Boolean,
    @StringRes labelResId: Int,
    @StringRes contentDescriptionResId: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
) {
    // Content color is paired with the container: onPrimary on the primary fill when selected,
    // onSurface on the surface fill otherwise.
    val contentColor = if (selected) {
        MaterialTheme.colorScheme.onPrimary
    } else {
        MaterialTheme.colorScheme.onSurface
    }

    // Resolved here because stringResource is composable and cannot be called inside the semantics
    // block.
    val tabContentDescription = stringResource(contentDescriptionResId)

    Lumio3DContainer(
        modifier = modifier
            .height(48.dp)
            .semantics(mergeDescendants = false) {
                // Exposes selection state to accessibility services, since the only visible cue is
                // the color change.
                this.selected = selected
                contentDescription = tabContentDescription
            },
        onClick = onClick,
        containerColor = if (selected) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.surface
        },
        bottomLipColor = if (selected) {
            // The selected lip is a darker shade of the fill rather than the outline color, so the
            // selected tab has no visible border.
            MaterialTheme.colorScheme.primary.darken()
        } else {
            MaterialTheme.colorScheme.outline
        },
        borderWidth = if (selected) 0.dp else 2.dp,
        borderColor = if (selected) {
            // A transparent border with 0 dp width leaves the selected tab as a solid primary
            // shape.
            Color.Transparent
        } else {
            MaterialTheme.colorScheme.outline
        },
        shape = MaterialTheme.shapes.large,
        contentPadding = PaddingValues(0.dp),
        role = Role.Tab,
    ) {
        // Providing the color here lets both the icon and the label pick it up without each taking
        // a color argument.
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            Row(
                modifier = Modifier.align(Alignment.Center),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                icon()
                Text(text = stringResource(labelResId))
            }
        }
    }
}

/**
 * Small spinner row used as the footer of the paginated list while the next page loads.
 */
@Composable
internal fun LoadingIndicator() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = MaterialTheme.colorScheme.primary,
            strokeWidth = 2.dp,
        )
    }
}

@Composable
private fun SectionHeader(label: String, count: Int) {
    // Builds the same text format as the paginated list's header, so a change to one should be
    // matched in the other.
    val sectionHeaderText = "$label · $count ${stringResource(R.string.search_section_results_suffix)}"
    Text(
        text = sectionHeaderText,
        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Centered message used both for the pre-search hint and for the no-results case.
 */
@Composable
private fun EmptySearchState(message: String) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 32.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = message,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}
