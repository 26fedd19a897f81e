/*
 * Draws the quiz app's home screen: a scaffold with a top bar and a centered snackbar host around
 * a pull-to-refresh area, whose body is handed to HomeScreenPullToRefreshContent. HomeScreen owns
 * the scroll state of the category grid, with one state per filter tab, and of the horizontal
 * "continue" row. It runs effects that ask for further pages and reset those scroll positions.
 * Every list and loading flag comes in from the caller, and every user action goes back out
 * through a callback. The other functions supply the parts: the three-tab filter bar, category
 * cards with favourite star and premium badge, the difficulty badge, the "continue" row, and
 * grid-item lambdas for the row and for the empty state.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Apps
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.CategoryIcon
import com.lanlera.compose.quiz.components.inProgressTopicCardDelayedClick
import com.lanlera.compose.quiz.components.InProgressTopicCardSemantics
import com.lanlera.compose.quiz.components.Lumio3DContainer
import com.lanlera.compose.quiz.components.LumioButton
import com.lanlera.compose.quiz.components.LumioProgressIndicator
import com.lanlera.compose.quiz.components.LumioSnackbar
import com.lanlera.compose.quiz.theme.LumioTheme
import com.lanlera.compose.quiz.theme.premiumContainer
import com.lanlera.compose.quiz.theme.toComposeColor
import com.lanlera.compose.quiz.theme.warning
import com.lanlera.compose.quiz.theme.warningContainer
import com.lanlera.compose.quiz.topic.InProgressTopic
import kotlinx.coroutines.launch

/**
 * Holds no screen data of its own; it keeps only scroll state and the last-seen first-topic hash,
 * so every flag and list must be recomposed in by the caller. Loading flags work in pairs:
 * isLoadingInitial and isLoadingNextPage belong to the grid, and isInProgressLoading and
 * isInProgressLoadingNextPage belong to the continue row. Callbacks receive ids as strings, for
 * example the topic id passed to onPlayTopic.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    user: User.LoggedInUser,
    categories: List<Category>,
    pendingFavorites: Set<String>,
    selectedTab: Int,
    hasMore: Boolean,
    isRefreshing: Boolean,
    isLoadingInitial: Boolean,
    isLoadingNextPage: Boolean,
    inProgressTopics: List<InProgressTopic> = emptyList(),
    inProgressHasMore: Boolean = false,
    isInProgressLoading: Boolean = false,
    isInProgressLoadingNextPage: Boolean = false,
    onLoadMoreInProgress: () -> Unit = {},
    onPlayTopic: (String) -> Unit = {},
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onTabSelected: (Int) -> Unit,
    onCategorySelected: (String) -> Unit,
    onPremiumCategorySelected: (String) -> Unit,
    onToggleFavorite: (String) -> Unit,
    onNavigateToSearch: () -> Unit = {},
    onNavUp: (() -> Unit)? = null,
    onSignOut: () -> Unit,
    onSettings: () -> Unit = {},
    onDashboard: () -> Unit = {},
    onProfile: () -> Unit = {},
    snackbarHostState: SnackbarHostState
) {
    // Each tab gets its own grid scroll position.
    val gridState = key(selectedTab) { rememberLazyGridState() }
    // Not keyed by tab, so the continue row keeps its horizontal position when the user switches
    // filter tabs.
    val inProgressListState = rememberLazyListState()

    // Trigger load-more when the grid is scrolled near its end and a further
    // page is available.
    val latestOnLoadMore = rememberUpdatedState(onLoadMore)
    // rememberUpdatedState lets the long-lived effect below read the current flags and callback
    // without being cancelled and restarted on each recomposition that passes new values.
    val latestHasMore = rememberUpdatedState(hasMore)
    val latestIsLoadingNextPage = rememberUpdatedState(isLoadingNextPage)
    // Keyed on gridState, so a tab switch, which yields a new grid state, cancels the old
    // collector and starts one for the new grid. snapshotFlow re-runs the block built from the
    // grid state and the latest loading flag whenever the snapshot state it reads changes, and it
    // emits only when the result differs from the previous one.
    LaunchedEffect(gridState) {
        snapshotFlow(HomeScreenGridLoadMoreInfo(gridState, latestIsLoadingNextPage))
            .collect(HomeScreenGridLoadMoreCollector(latestHasMore, latestOnLoadMore))
    }
    // Same pattern for the continue row. Its list state outlives tab switches, so this collector
    // normally runs for the whole life of the screen.
    val latestOnLoadMoreInProgress = rememberUpdatedState(onLoadMoreInProgress)
    val latestInProgressHasMore = rememberUpdatedState(inProgressHasMore)
    val latestIsInProgressLoadingNextPage = rememberUpdatedState(isInProgressLoadingNextPage)
    LaunchedEffect(inProgressListState) {
        snapshotFlow(HomeScreenInProgressLoadMoreInfo(inProgressListState, latestIsInProgressLoadingNextPage))
            .collect(HomeScreenInProgressLoadMoreCollector(latestInProgressHasMore, latestOnLoadMoreInProgress))
    }

    // Runs on first composition and on every change of either flag. It jumps the row back to its
    // first item when a refresh starts, or when a fresh load begins with no topics on screen. When
    // a flag turns false, the condition fails and the scroll position is left alone.
    LaunchedEffect(isRefreshing, isInProgressLoading) {
        if (isRefreshing || (isInProgressLoading && inProgressTopics.isEmpty())) {
            inProgressListState.scrollToItem(0)
        }
    }

    // Scroll the grid back to the top when a different topic becomes the most recent one.
    val firstTopicHash = inProgressTopics.firstOrNull()?.hashCode()
    // rememberSaveable keeps the last-seen hash across recreation, so restoring the screen does
    // not count as a new first topic. It starts at the current hash, so the first composition
    // never scrolls.
    var previousFirstTopicHash by rememberSaveable { mutableStateOf(firstTopicHash) }
    // Compares the hashCode values of the first entry, not the entries themselves. Example: the
    // hash goes from null to 42, so 42 differs from null and the grid animates to the top; the
    // hash goes from 42 to null, so nothing scrolls, but the stored value becomes null and the
    // next non-null hash scrolls again.
    LaunchedEffect(firstTopicHash) {
        if (firstTopicHash != null && firstTopicHash != previousFirstTopicHash) {
            gridState.animateScrollToItem(0)
        }
        previousFirstTopicHash = firstTopicHash
    }

    val scaffoldContainerColor = MaterialTheme.colorScheme.background

    Scaffold(
        topBar = {
            SignInSignUpTopAppBar(
                user = user,
                title = "",
                onNavUp = onNavUp,
                onSignOut = onSignOut,
                onSettings = onSettings,
                onDashboard = onDashboard,
                onProfile = onProfile
            )
        },
        snackbarHost = {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The full-size Box with centered content puts snackbars in the middle of the
                // screen instead of at the scaffold's bottom edge.
                LumioSnackbar(hostState = snackbarHostState)
            }
        },
        containerColor = scaffoldContainerColor
    ) { padding ->
        val pullToRefreshState = rememberPullToRefreshState()
        // The same remembered pull state goes to the box and to the custom indicator, so the
        // indicator follows the drag that the box measures.
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = onRefresh,
            state = pullToRefreshState,
            indicator = {
                pullRefreshIndicator(
                    state = pullToRefreshState,
                    isRefreshing = isRefreshing
                )
            }
        ) {
            // The grid and row states created above are passed down here, so the load-more and
            // scroll-reset effects act on the very lists that get drawn.
            HomeScreenPullToRefreshContent(
                padding = padding,
                onNavigateToSearch = onNavigateToSearch,
                gridState = gridState,
                inProgressTopics = inProgressTopics,
                isInProgressLoading = isInProgressLoading,
                isLoadingInitial = isLoadingInitial,
                categories = categories,
                isRefreshing = isRefreshing,
                isLoadingNextPage = isLoadingNextPage,
                isInProgressLoadingNextPage = isInProgressLoadingNextPage,
                inProgressListState = inProgressListState,
                onPlayTopic = onPlayTopic,
                pendingFavorites = pendingFavorites,
                onToggleFavorite = onToggleFavorite,
                onPremiumCategorySelected = onPremiumCategorySelected,
                onCategorySelected = onCategorySelected,
                selectedTab = selectedTab,
                onTabSelected = onTabSelected
            )
        }
    }
}

/**
 * Shows a lone spinner only while loading with nothing to show yet. Otherwise it shows the row,
 * which still renders when the list is empty and loading has ended.
 */
@Composable
private fun InProgressSection(
    inProgressTopics: List<InProgressTopic>,
    isInProgressLoading: Boolean,
    isInProgressLoadingNextPage: Boolean,
    inProgressListState: LazyListState,
    onPlayTopic: (String) -> Unit
) {
    if (isInProgressLoading && inProgressTopics.isEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    } else {
        LazyRow(
            state = inProgressListState,
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Keys must be unique in the row, or LazyRow throws; the view model keeps one entry per
            // topic id.
            items(
                items = inProgressTopics,
                key = HomeScreenTopicIdKey
            ) { topic ->
                inProgressTopicItem(
                    topic = topic,
                    onPlayTopic = onPlayTopic
                )
            }
            // Appended after the topics, so the page spinner appears at the end of the row where
            // the user scrolled to. It shares the 220 dp width of a topic card.
            if (isInProgressLoadingNextPage) {
                item {
                    Column(
                        modifier = Modifier
                            .width(220.dp)
                            .height(120.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }
            }
        }
    }
}

/**
 * Mixes the color toward black by fraction: 0 returns it unchanged, 1 returns black, and the
 * default 0.18 moves it a little toward black. The selected tab's border color uses it.
 */
private fun Color.darken(fraction: Float = 0.18f): Color =
    lerp(this, Color.Black, fraction)

/**
 * The tabs map to fixed indices: 0 is All, 1 is Premium, 2 is Favorites. Each tab reports its own
 * index on click, and the caller decides the new selectedTab. Any other index leaves all three
 * tabs unselected. The weight of 1f on each tab splits the row width evenly.
 */
@Composable
fun FilterTabBar(selectedTab: Int, onTabSelected: (Int) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val allSelected = selectedTab == 0
        FilterTab(
            selected = allSelected,
            labelRes = R.string.tab_all,
            onClick = { onTabSelected(0) },
            modifier = Modifier.weight(1f),
            icon = {
                Icon(
                    imageVector = Icons.Outlined.Apps,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
            }
        )

        // When deselected, the crown keeps the drawable's own colors through Color.Unspecified.
        // When selected, it takes the content color that FilterTab provides, so it matches the
        // label.
        val premiumSelected = selectedTab == 1
        FilterTab(
            selected = premiumSelected,
            labelRes = R.string.tab_premium,
            onClick = { onTabSelected(1) },
            modifier = Modifier.weight(1f),
            icon = {
                Icon(
                    painter = painterResource(R.drawable.ic_crown_premium),
                    contentDescription = stringResource(R.string.cd_tab_premium),
                    tint = if (premiumSelected) LocalContentColor.current else Color.Unspecified,
                    modifier = Modifier.size(20.dp)
                )
            }
        )

        // The star is tinted with the theme's warning color while deselected and switches to the
        // provided content color when selected.
        val favoritesSelected = selectedTab == 2
        FilterTab(
            selected = favoritesSelected,
            labelRes = R.string.tab_favorites,
            onClick = { onTabSelected(2) },
            modifier = Modifier.weight(1f),
            icon = {
                Icon(
                    imageVector = Icons.Outlined.StarOutline,
                    contentDescription = stringResource(R.string.cd_tab_favorites),
                    tint = if (favoritesSelected) LocalContentColor.current
                    else MaterialTheme.colorScheme.warning,
                    modifier = Modifier.size(20.dp)
                )
            }
        )
    }
}

/**
 * Selection drives every visual choice. Selected means a primary fill, zero border width and a
 * transparent lip. Deselected means a surface fill, a 2 dp outline border and an outline-colored
 * lip. The semantics flag plus Role.Tab let accessibility services announce the tab and whether it
 * is selected.
 */
@Composable
private fun FilterTab(
    selected: Boolean,
    labelRes: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit
) {
    // Selected = onPrimary on primary fill, deselected = onSurface on surface fill.
    val contentColor = if (selected) MaterialTheme.colorScheme.onPrimary
    else MaterialTheme.colorScheme.onSurface
    Lumio3DContainer(
        onClick = onClick,
        modifier = modifier
            .height(48.dp)
            .semantics { this.selected = selected },
        role = Role.Tab,
        containerColor = if (selected) MaterialTheme.colorScheme.primary
        else MaterialTheme.colorScheme.surface,
        borderColor = if (selected)
            MaterialTheme.colorScheme.primary.darken()
        else
            MaterialTheme.colorScheme.outline,
        borderWidth = if (selected) 0.dp else 2.dp,
        bottomLipColor = if (selected) Color.Transparent
        else MaterialTheme.colorScheme.outline,
        shape = MaterialTheme.shapes.large,
        contentPadding = PaddingValues(0.dp)
    ) {
        // Icon's default tint and Text's fallback color both come from LocalContentColor, so
        // providing it here recolors the label and any icon that does not set its own tint.
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            Column(
                modifier = Modifier.align(Alignment.Center)
            ) {
                icon()
                Text(
                    text = stringResource(labelRes),
                )
            }
        }
    }
}

/**
 * color is a color string such as "#F4B740". It is parsed only when the string changes, and the
 * result fills the 56 dp icon tile. The favourite button sits on top of the card's column and does
 * not trigger onClick for the card. The question count comes from a formatted string resource.
 */
@Composable
fun CategoryItem(
    label: String,
    color: String,
    difficultyLevel: CategoryDifficulty? = null,
    isPremiumLocked: Boolean = false,
    isFavorite: Boolean = false,
    isFavoritePending: Boolean = false,
    totalQuestions: Int = 0,
    onToggleFavorite: () -> Unit = {},
    onClick: () -> Unit
) {
    // The category's swatch, used as the icon tile background.
    val baseColor = remember(color) { color.toComposeColor() }
    Lumio3DContainer(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        role = null,
        containerColor = MaterialTheme.colorScheme.surface,
        borderColor = MaterialTheme.colorScheme.outline,
        borderWidth = 2.dp,
        bottomLipColor = MaterialTheme.colorScheme.outline,
        shape = MaterialTheme.shapes.large,
        contentPadding = PaddingValues(16.dp)
    ) {
        // A Box fills the card so the favourite button can be aligned to the top-end corner above
        // the column.
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // Aligning the inner Box to the bottom end, plus the badge's 8 dp offset, makes
                // the crown overhang the tile's bottom-right corner.
                Box(contentAlignment = Alignment.BottomEnd) {
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .background(baseColor, MaterialTheme.shapes.medium),
                        contentAlignment = Alignment.Center
                    ) {
                        CategoryIcon(
                            label = label,
                            contentColor = com.lanlera.compose.quiz.theme.lumioOnBrandSurface
                        )
                    }
                    if (isPremiumLocked) {
                        PremiumCrownBadge(modifier = Modifier.offset(x = 8.dp, y = 8.dp))
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = label,
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium
                )
                // The spacer sits inside the check, so cards without a difficulty get no extra
                // gap.
                if (difficultyLevel != null) {
                    Spacer(modifier = Modifier.height(8.dp))
                    CategoryDifficultyBadge(difficultyLevel = difficultyLevel)
                }
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Outlined.HelpOutline,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text(
                        text = stringResource(
                            R.string.category_question_count,
                            totalQuestions
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // Disabled while a toggle for this category is pending, so repeated taps cannot send
            // duplicate toggles. The offset pushes the button 12 dp up and to the right, into the
            // card's 16 dp content padding.
            IconButton(
                onClick = onToggleFavorite,
                enabled = !isFavoritePending,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 12.dp, y = (-12).dp)
            ) {
                FavoriteIcon(isFavorite = isFavorite)
            }
        }
    }
}

/**
 * A 32 dp circle in the premium container color holding a 24 dp crown drawn in its own colors. It
 * carries its own content description for screen readers.
 */
@Composable
private fun PremiumCrownBadge(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .size(32.dp)
            .background(
                MaterialTheme.colorScheme.premiumContainer,
                CircleShape
            ),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_crown_premium),
            contentDescription = stringResource(R.string.cd_premium_category),
            tint = Color.Unspecified,
            modifier = Modifier.size(24.dp)
        )
    }
}

/**
 * The when expression must cover every CategoryDifficulty value, so adding a value stops
 * compilation until a label and colors are chosen here. BASIC uses primary colors, INTERMEDIATE
 * uses warning colors and ADVANCED uses error colors, each as a pill with bold label text.
 */
@Composable
fun CategoryDifficultyBadge(
    difficultyLevel: CategoryDifficulty,
    modifier: Modifier = Modifier
) {
    val (textRes, containerColor, contentColor) = when (difficultyLevel) {
        CategoryDifficulty.BASIC -> Triple(
            R.string.difficulty_basic,
            MaterialTheme.colorScheme.primaryContainer,
            MaterialTheme.colorScheme.primary
        )
        CategoryDifficulty.INTERMEDIATE -> Triple(
            R.string.difficulty_intermediate,
            MaterialTheme.colorScheme.warningContainer,
            MaterialTheme.colorScheme.warning
        )
        CategoryDifficulty.ADVANCED -> Triple(
            R.string.difficulty_advanced,
            MaterialTheme.colorScheme.errorContainer,
            MaterialTheme.colorScheme.error
        )
    }

    Box(
        modifier = modifier
            .background(containerColor, CircleShape)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(textRes),
            color = contentColor,
            style = MaterialTheme.typography.labelMedium.copy(
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.5.sp
            )
        )
    }
}

/**
 * Shown in place of category cards. The padding of 32 dp horizontal and 64 dp vertical keeps the
 * message clear of the grid edges.
 */
@Composable
private fun EmptyCategoryState(selectedTab: Int, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 64.dp),
        contentAlignment = Alignment.Center
    ) {
        // Each filter tab shows its own empty-state message.
        val emptyRes = when (CategoryFilterType.fromTabIndex(selectedTab)) {
            CategoryFilterType.PREMIUM -> R.string.empty_categories_premium
            CategoryFilterType.FAVORITES -> R.string.empty_categories_favorites
            CategoryFilterType.ALL -> R.string.empty_categories_all
        }
        Text(
            text = stringResource(emptyRes),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

/** The "continue" row above the category grid, between its two section titles. */
internal fun inProgressContent(
    inProgressTopics: List<InProgressTopic>,
    isInProgressLoading: Boolean,
    isInProgressLoadingNextPage: Boolean,
    inProgressListState: LazyListState,
    onPlayTopic: (String) -> Unit
): @Composable LazyGridItemScope.() -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The continue-row heading and the Categories heading share one grid item with the row.
        // Both titles scroll with it, and the Categories title always sits directly above the
        // category cards.
        SectionTitle(R.string.continue_where_you_left_off)
        InProgressSection(
            inProgressTopics = inProgressTopics,
            isInProgressLoading = isInProgressLoading,
            isInProgressLoadingNextPage = isInProgressLoadingNextPage,
            inProgressListState = inProgressListState,
            onPlayTopic = onPlayTopic
        )
        SectionTitle(R.string.categories)
    }
}

/**
 * Uses the same lambda-returning pattern as inProgressContent, so the caller can place the empty
 * state as a grid item.
 */
internal fun emptyContent(selectedTab: Int): @Composable LazyGridItemScope.() -> Unit = {
    EmptyCategoryState(selectedTab = selectedTab)
}

/**
 * Bold titleMedium in onSurface, shared by both section headings.
 */
@Composable
private fun SectionTitle(textRes: Int) {
    Text(
        text = stringResource(textRes),
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
    )
}

/** A card of the "continue" row: topic, category, level and progress, and Play. */
@Composable
private fun inProgressTopicItem(
    topic: InProgressTopic,
    onPlayTopic: (String) -> Unit
) {
    // The scope belongs to this card's composition. If the card leaves composition during the
    // click delay, for example when scrolled out of the lazy row, the launched play action is
    // cancelled with it.
    val scope = rememberCoroutineScope()
    Card(
        modifier = Modifier
            .width(220.dp)
            .border(2.dp, MaterialTheme.colorScheme.outline, MaterialTheme.shapes.large)
            .semantics(mergeDescendants = true, properties = InProgressTopicCardSemantics),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = topic.topicTitle,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = topic.categoryTitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall
            )
            CategoryDifficultyBadge(difficultyLevel = topic.categoryDifficulty)
            // Progress is passed as a lambda that reads topic.progress.percentage each time the
            // indicator asks for it.
            LumioProgressIndicator(
                progress = { topic.progress.percentage },
                modifier = Modifier.fillMaxWidth()
            )
            // The short delay lets the button spring back before the overlay covers the screen.
            LumioButton(
                onClick = { scope.launch { inProgressTopicCardDelayedClick(HomeScreenPlayTopicAction(onPlayTopic, topic)) } },
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                Text(text = stringResource(R.string.play))
            }
        }
    }
}

/**
 * Declared on BoxScope because PullToRefreshBox's indicator slot runs in a box, which lets it use
 * align to pin the standard indicator to the top center.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BoxScope.pullRefreshIndicator(
    state: PullToRefreshState,
    isRefreshing: Boolean
) {
    PullToRefreshDefaults.Indicator(
        state = state,
        isRefreshing = isRefreshing,
        modifier = Modifier.align(Alignment.TopCenter)
    )
}

/** The star of a category card: filled for a favourite. */
@Composable
fun FavoriteIcon(isFavorite: Boolean) {
    // The content description names the action a tap would take: a favourite reads as remove, any
    // other category reads as add. The star keeps the warning tint in both states.
    Icon(
        imageVector = if (isFavorite) Icons.Filled.Star else Icons.Outlined.StarOutline,
        contentDescription = stringResource(
            if (isFavorite) R.string.cd_remove_from_favorites else R.string.cd_add_to_favorites
        ),
        tint = MaterialTheme.colorScheme.warning
    )
}

/**
 * Passes only the required label, color and click handler. The card therefore has no difficulty
 * badge, no crown, an outlined star and a question count of 0.
 */
@Preview(showBackground = true)
@Composable
private fun CategoryItemPreviewMostLoadedState() {
    LumioTheme {
        CategoryItem(
            label = "Technology & AI",
            color = "#F4B740",
            onClick = {}
        )
    }
}
