/*
 * Renders one quiz topic as a card that switches between a collapsed summary row and an expanded
 * panel with a description and an action button. TopicItem works out every color from one test,
 * expanded and not blocked, then animates the colors and passes them to CollapsedTopicContent,
 * which is always shown, and to ExpandedTopicContent, which sits inside AnimatedVisibility.
 * Expansion and loading state come from the caller, and the card only reports taps through
 * onToggleExpand and onAction. A BLOCKED topic is dimmed, ignores taps and never shows the
 * expanded panel.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.lanlera.compose.quiz.components.LumioButton
import com.lanlera.compose.quiz.theme.lumioOnBrandSurface
import com.lanlera.compose.quiz.theme.toComposeColor
import com.lanlera.compose.quiz.topic.Topic
import com.lanlera.compose.quiz.topic.TopicCardState
import com.lanlera.compose.quiz.topic.toCardState
import com.lanlera.compose.quiz.topic.topicActionLabel
import com.lanlera.compose.quiz.topic.topicStatusColor
import com.lanlera.compose.quiz.topic.topicStatusIcon

/**
 * Background, text and border all use the same expanded-and-not-blocked test, so they change
 * together. For example, an expanded BLOCKED topic keeps the surface background, the outline
 * border and onSurface text.
 */
@Composable
fun TopicItem(
    topic: Topic,
    categoryColor: String,
    isExpanded: Boolean,
    isLoadingQuizzes: Boolean,
    onToggleExpand: () -> Unit,
    onAction: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // toCardState runs again only when the topic key changes, so recompositions caused by
    // isExpanded or isLoadingQuizzes reuse the cached card state.
    val cardState = remember(topic) { topic.toCardState() }
    // Status is compared as a raw string, so any value other than exactly "BLOCKED" leaves the
    // card interactive.
    val isBlocked = topic.status == "BLOCKED"
    val isInteractive = !isBlocked

    // The parsed color is cached per color string, so the conversion does not run again on every
    // recomposition.
    val parsedCategoryColor = remember(categoryColor) { categoryColor.toComposeColor() }
    val baseSurface = MaterialTheme.colorScheme.surface
    val cardColor = if (isExpanded && !isBlocked) parsedCategoryColor else baseSurface

    // When the target changes on expand or collapse, the color fades from the old value instead of
    // jumping; the label only names the animation for tooling.
    val animatedBg by animateColorAsState(targetValue = cardColor, label = "topicCardBg")

    val primaryText = if (isExpanded && !isBlocked) lumioOnBrandSurface else MaterialTheme.colorScheme.onSurface
    val animatedPrimaryText by animateColorAsState(targetValue = primaryText, label = "topicPrimaryText")

    val secondaryText = if (isExpanded && !isBlocked) {
        lumioOnBrandSurface.copy(alpha = 0.85f)
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant
    }
    val animatedSecondaryText by animateColorAsState(targetValue = secondaryText, label = "topicSecondaryText")

    // The border color is not animated, so the border switches at once while the background and
    // text fade.
    val borderColor = if (isExpanded && !isBlocked) Color.Transparent else MaterialTheme.colorScheme.outline.copy(alpha = 0.6f)

    // clip comes before clickable so the tap ripple stays inside the large shape. alpha is applied
    // last and dims the whole card, content included, to 0.5 when blocked. The clickable modifier
    // is added only for interactive cards, so a blocked card gets no tap handling and no ripple.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clip(MaterialTheme.shapes.large)
            .border(
                width = 2.dp,
                color = borderColor,
                shape = MaterialTheme.shapes.large
            )
            .then(
                if (isInteractive) Modifier.clickable(
                    onClick = onToggleExpand
                ) else Modifier
            )
            .alpha(if (isBlocked) 0.5f else 1f),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = animatedBg
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            CollapsedTopicContent(
                topic = topic,
                cardState = cardState,
                primaryTextColor = animatedPrimaryText,
                secondaryTextColor = animatedSecondaryText
            )

            // isInteractive is also required, so a blocked topic that the caller marks as expanded
            // still shows only the collapsed row.
            AnimatedVisibility(
                visible = isExpanded && isInteractive,
                enter = expandVertically(),
                exit = shrinkVertically()
            ) {
                ExpandedTopicContent(
                    topic = topic,
                    cardState = cardState, 
                    isLoadingQuizzes = isLoadingQuizzes,
                    secondaryTextColor = animatedSecondaryText,
                    onAction = onAction
                )
            }
        }
    }
}

/**
 * Shows a status circle, the title and, only for the Completed state, metrics in the animated
 * secondary color. Other states show no metrics here.
 */
@Composable
private fun CollapsedTopicContent(
    topic: Topic,
    cardState: TopicCardState,
    primaryTextColor: Color,
    secondaryTextColor: Color
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The icon is cached per status, but the circle color is looked up on every recomposition.
        val statusIcon = remember(topic.status) { topicStatusIcon(topic.status) }
        val statusColor = topicStatusColor(topic.status)

        Box(
            modifier = Modifier
                .size(40.dp)
                .background(statusColor, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // The null content description makes this icon decorative, so it is not announced
            // separately by accessibility services.
            Icon(
                imageVector = statusIcon,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = lumioOnBrandSurface
            )
        }

        Spacer(modifier = Modifier.width(16.dp))

        // weight(1f) gives the text column all the width left after the 40dp circle and the 16dp
        // spacer.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = topic.title,
                color = primaryTextColor,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.Bold
                )
            )
            if (cardState is TopicCardState.Completed) {
                Spacer(modifier = Modifier.height(4.dp))
                TopicMetrics(
                    state = cardState,
                    modifier = Modifier.fillMaxWidth(),
                    contentColor = secondaryTextColor
                )
            }
        }
    }
}

/**
 * Visible only when the card is expanded and not blocked. It shows the description, InProgress
 * metrics and the action button.
 */
@Composable
private fun ExpandedTopicContent(
    topic: Topic,
    cardState: TopicCardState,
    isLoadingQuizzes: Boolean,
    secondaryTextColor: Color,
    onAction: () -> Unit
) {
    Column(
        modifier = Modifier.padding(top = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = topic.description,
            color = secondaryTextColor,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(modifier = Modifier.height(16.dp))
        // InProgress metrics use the fixed on-brand color instead of the animated one, because
        // this panel appears only when the background has been set to the category color.
        if (cardState is TopicCardState.InProgress) {
            TopicMetrics(
                state = cardState,
                modifier = Modifier.fillMaxWidth(),
                contentColor = lumioOnBrandSurface
            )
            Spacer(modifier = Modifier.height(16.dp))
        }

        // The button is disabled while quizzes load, which keeps onAction from firing again until
        // isLoadingQuizzes turns false. Zero content padding and a fixed 48dp height keep the
        // centered content from changing the button's size.
        LumioButton(
            onClick = onAction,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            enabled = !isLoadingQuizzes,
            containerColor = MaterialTheme.colorScheme.primary,
            shape = MaterialTheme.shapes.medium,
            depth = 4.dp,
            contentPadding = PaddingValues(0.dp)
        ) {
            // During loading the spinner replaces both the icon and the label. It takes its color
            // from LocalContentColor, which the button provides.
            if (isLoadingQuizzes) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = LocalContentColor.current,
                    strokeWidth = 2.dp
                )
            } else {
                // This is the same icon as in the status circle, but it is not remembered here.
                val actionIcon = topicStatusIcon(topic.status)
                Icon(
                    imageVector = actionIcon,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = LocalContentColor.current
                )
                Spacer(modifier = Modifier.width(8.dp))
                // The string resource for the label is chosen by status, so the button text
                // follows the same status value as the icon.
                Text(
                    text = stringResource(topicActionLabel(topic.status)),
                    style = MaterialTheme.typography.labelLarge.copy(
                        fontWeight = FontWeight.Bold
                    )
                )
            }
        }
    }
}
