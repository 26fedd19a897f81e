/*
 * Renders search hits as tappable rows. The topic and category items map their own fields onto one
 * private SearchResultRow, which draws a coloured tile with a CategoryIcon, the title and
 * subtitle, and a crown when the category is premium-locked. A topic row takes its colour and lock
 * state from its parent category. A category row uses its own colour and lock state and builds its
 * subtitle from its topic count.
 */
package com.lanlera.compose.quiz.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.CategoryIcon
import com.lanlera.compose.quiz.components.Lumio3DContainer
import com.lanlera.compose.quiz.theme.toComposeColor

/** A topic found by the search, under the title of its category. */
@Composable
fun SearchResultTopicItem(item: TopicSearchItem, onClick: () -> Unit) {
    SearchResultRow(
        title = item.title,
        subtitle = item.category.title,
        color = item.category.color,
        isPremiumLocked = item.category.isPremiumLocked(),
        onClick = onClick,
    )
}

/** A category found by the search, with its number of topics. */
@Composable
fun SearchResultCategoryItem(item: CategorySearchItem, onClick: () -> Unit) {
    // item.totalTopics is the format argument of search_category_meta, so for a category with 12
    // topics the resource text is filled in with 12.
    SearchResultRow(
        title = item.title,
        subtitle = stringResource(R.string.search_category_meta, item.totalTopics),
        color = item.color,
        isPremiumLocked = item.isPremiumLocked(),
        onClick = onClick,
    )
}

@Composable
private fun SearchResultRow(
    title: String,
    subtitle: String,
    color: String,
    isPremiumLocked: Boolean,
    onClick: () -> Unit,
) {
    // remember keyed on color parses the colour string again only when the string changes, not on
    // every recomposition.
    val tileColor = remember(color) { color.toComposeColor() }
    Lumio3DContainer(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        containerColor = MaterialTheme.colorScheme.surface,
        bottomLipColor = MaterialTheme.colorScheme.outline,
        borderWidth = 2.dp,
        borderColor = MaterialTheme.colorScheme.outline,
        shape = MaterialTheme.shapes.large,
        contentPadding = PaddingValues(12.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(tileColor, MaterialTheme.shapes.medium),
                contentAlignment = Alignment.Center,
            ) {
                // CategoryIcon receives the row's title, so a topic row passes the topic's title,
                // not its category's.
                CategoryIcon(label = title)
            }
            // weight(1f) gives the text column whatever the 40 dp tile and the optional 24 dp
            // crown leave over, so a long title is ellipsized instead of pushing the crown off the
            // row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium,
                )
                // The subtitle sets no maxLines, so unlike the title it can wrap onto more lines.
                Text(
                    text = subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            if (isPremiumLocked) {
                // Color.Unspecified draws the crown in its own colours instead of tinting it, and
                // the content description lets accessibility services announce the locked state.
                Icon(
                    painter = painterResource(R.drawable.ic_crown_premium),
                    contentDescription = stringResource(R.string.cd_premium_category),
                    tint = Color.Unspecified,
                    modifier = Modifier.size(24.dp),
                )
            }
        }
    }
}
