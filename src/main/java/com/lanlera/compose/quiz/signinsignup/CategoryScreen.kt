/*
 * Shows one quiz category as a coloured header card with a completion progress bar, above a
 * scrolling list of the category's topics. CategoryScreen holds the screen-level state: whether
 * the PIN dialog is open and which topic row was last tapped. It passes the tapped index down to
 * TopicsList, so that only that row reflects isLoadingQuizzes. A tap travels from TopicsList
 * through onSelectAndPlay back to CategoryScreen, which either calls onPlayClick with the topic id
 * or first opens CreatePinScreen. CategoryHeaderCard only reads the topics, while TopicsList keeps
 * its own expansion and scroll state, which is reset whenever the topics list changes.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioSnackbar
import com.lanlera.compose.quiz.overlay.CreatePinScreen
import com.lanlera.compose.quiz.theme.lumioOnBrandSurface
import com.lanlera.compose.quiz.theme.toComposeColor
import com.lanlera.compose.quiz.topic.Topic

/**
 * Callers supply the topics and the loading flag, and every play, navigation and account action
 * leaves through a callback; modifier is applied to the content Column rather than to the
 * Scaffold.
 */
@Composable
fun CategoryScreen(
    categoryTitle: String,
    categoryColor: String,
    topics: List<Topic>,
    modifier: Modifier = Modifier,
    isLoadingQuizzes: Boolean,
    onPlayClick: (topicId: String) -> Unit,
    user: User.LoggedInUser,
    onNavUp: () -> Unit,
    onSignOut: () -> Unit,
    onSettings: () -> Unit = {},
    onDashboard: () -> Unit = {},
    onProfile: () -> Unit = {},
    snackbarHostState: SnackbarHostState
) {
    // Both values are held with remember, so they last across recompositions only while this
    // composable stays in the composition.
    var showCreatePinDialog by remember { mutableStateOf(false) }
    // Stays null until the first tap and holds a position in topics, not a topic id.
    var selectedIndex by remember { mutableStateOf<Int?>(null) }
    Scaffold(
        topBar = {
            SignInSignUpTopAppBar(
                user,
                "",
                onNavUp,
                onSignOut = onSignOut,
                onSettings = onSettings,
                onDashboard = onDashboard,
                onProfile = onProfile
            )
        },
        snackbarHost = {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The host sits in a full-size Box with centred content, so snackbars appear in
                // the middle of the screen rather than along its bottom edge.
                LumioSnackbar(snackbarHostState)
            }
        }
    ) { innerPadding ->
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // The header and the list read the same topics list, so the completed count and the
            // rows below always agree.
            CategoryHeaderCard(categoryTitle, categoryColor, topics)
            Spacer(Modifier.height(16.dp))
            TopicsList(
                topics = topics,
                categoryColor = categoryColor,
                isLoadingQuizzes = isLoadingQuizzes,
                selectedIndex = selectedIndex,
                onSelectAndPlay = { idx ->
                    selectedIndex = idx
                    // A PIN has to exist before a quiz can start; ask for one first if missing.
                    if (UserRepository.getStoredPin() == null) {
                        // The quiz does not start here; the PIN dialog's onPinCreated starts it once
                        // a PIN has been created.
                        showCreatePinDialog = true
                    } else {
                        // idx comes from itemsIndexed over this same topics list, so it refers to
                        // the row that was tapped.
                        onPlayClick(topics[idx].id)
                    }
                }
            )
        }
    }
    // Drawn after the Scaffold so the dialog sits over the screen. Only onPinCreated starts the quiz.
    // It plays the topic recorded in selectedIndex before the dialog opened. Dismissing just
    // closes the dialog and leaves selectedIndex as it was.
    if (showCreatePinDialog) {
        // CreatePinScreen is given no topic; the pending choice exists only in selectedIndex.
        CreatePinScreen(
            onPinCreated = {
                showCreatePinDialog = false
                selectedIndex?.let { onPlayClick(topics[it].id) }
            },
            onClose = { showCreatePinDialog = false }
        )
    }
}

@Composable
private fun CategoryHeaderCard(
    title: String,
    colorHex: String,
    topics: List<Topic>,
    modifier: Modifier = Modifier
) {
    // Converting the hex string is remembered per colorHex, so it reruns only when the category
    // colour changes.
    val bg = remember(colorHex) { colorHex.toComposeColor() }
    val onBg = lumioOnBrandSurface
    val sharedShape = MaterialTheme.shapes.medium

    // Only the exact status string "APPROVED" counts as completed, and every other status counts
    // toward the total alone.
    val completedCount = topics.count { it.status == "APPROVED" }
    val totalTopics = topics.size
    // The bar animates toward each new ratio instead of jumping, using the standard Material
    // progress animation.
    val progress by animateFloatAsState(
        targetValue = remember(completedCount, totalTopics) {
            // For example, 3 approved out of 4 topics gives a target of 0.75; an empty list gives
            // 0f instead of dividing by zero.
            if (totalTopics > 0) completedCount.toFloat() / totalTopics else 0f
        },
        animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec,
        label = "categoryProgress"
    )

    // The card takes the category colour as its fill and has no elevation, so every piece of
    // content inside it is drawn in onBg to stay readable.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = bg),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(24.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Fill at 25% and border at 50% of onBg share sharedShape, so the tinted badge and
                // its outline line up exactly.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .background(onBg.copy(alpha = 0.25f), shape = sharedShape)
                        .border(1.dp, onBg.copy(alpha = 0.5f), shape = sharedShape),
                    contentAlignment = Alignment.Center
                ) {
                    com.lanlera.compose.quiz.components.CategoryIcon(
                        label = title,
                        contentColor = onBg
                    )
                }
                Spacer(Modifier.width(16.dp))
                Text(
                    text = title,
                    color = onBg,
                    style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.ExtraBold)
                )
            }
            Spacer(Modifier.height(16.dp))
            // The format string receives the completed count first and the total second, for
            // example 3 and 4.
            Text(
                text = stringResource(R.string.category_topics_completed_format, completedCount, totalTopics),
                color = onBg,
                style = MaterialTheme.typography.titleSmall
            )
            Spacer(Modifier.height(8.dp))
            com.lanlera.compose.quiz.components.LumioProgressIndicator(
                progress = { progress },
                modifier = Modifier.fillMaxWidth(),
                color = onBg,
                trackColor = onBg.copy(alpha = 0.35f)
            )
        }
    }
}

@Composable
private fun TopicsList(
    topics: List<Topic>,
    categoryColor: String,
    isLoadingQuizzes: Boolean,
    selectedIndex: Int?,
    onSelectAndPlay: (index: Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // The first topic that is in progress or failed starts expanded and is scrolled to.
    var expandedTopicId by remember(topics) {
        // Because the key is topics, a new list recomputes this default and drops whatever the
        // user had expanded; if no topic matches, nothing starts expanded.
        mutableStateOf<String?>(topics.firstOrNull { it.status == "ACTIVE" || it.status == "FAILED" }?.id)
    }

    val listState = rememberLazyListState()
    // The effect runs on first composition and again whenever topics changes, scrolling to the
    // same topic that starts expanded.
    LaunchedEffect(topics) {
        val index = topics.indexOfFirst { it.status == "ACTIVE" || it.status == "FAILED" }
        // indexOfFirst returns -1 when nothing is ACTIVE or FAILED, and in that case the list
        // keeps its current scroll position.
        if (index >= 0) {
            listState.animateScrollToItem(index)
        }
    }

    LazyColumn(
        modifier = modifier.fillMaxSize().padding(horizontal = 16.dp),
        state = listState,
        contentPadding = PaddingValues(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The loading flag reaches only the row whose index equals selectedIndex; if row 2 was
        // tapped while loading, row 2 gets true and every other row gets false. Toggling a row
        // that is already expanded collapses it, and toggling any other row moves expansion to
        // that row, so at most one row is expanded at a time.
        itemsIndexed(topics) { idx, topic ->
            TopicItem(
                topic = topic,
                categoryColor = categoryColor,
                isExpanded = expandedTopicId == topic.id,
                isLoadingQuizzes = isLoadingQuizzes && selectedIndex == idx,
                onToggleExpand = { expandedTopicId = if (expandedTopicId == topic.id) null else topic.id },
                onAction = { onSelectAndPlay(idx) },
            )
        }
    }
}
