/*
 * Holds ready-made composable lambdas for the search screen: two item bodies for a lazy list, a
 * loading row and trailing space, and three icons drawn at 20dp, one from a drawable resource and
 * two from Material outlined icons.
 */
package com.lanlera.compose.quiz.search

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Article
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R

/**
 * Typed as LazyItemScope extensions so they can be passed directly as item content.
 */
internal val loadingMoreItem: @Composable LazyItemScope.() -> Unit = {
    LoadingIndicator()
}

internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(12.dp))
}

/**
 * A null contentDescription makes these icons decorative for accessibility services.
 */
internal val allIcon: @Composable () -> Unit = {
  Icon(
    painter = painterResource(
        id = R.drawable.ic_todas,
    ),
    contentDescription = null,
    modifier = Modifier.size(20.dp),
  )
}

/**
 * The AutoMirrored icon flips in right-to-left layouts.
 */
internal val articleIcon: @Composable () -> Unit = {
  Icon(
    imageVector = Icons.AutoMirrored.Outlined.Article,
    contentDescription = null,
    modifier = Modifier.size(20.dp),
  )
}

internal val categoryIcon: @Composable () -> Unit = {
  Icon(
    imageVector = Icons.Outlined.Category,
    contentDescription = null,
    modifier = Modifier.size(20.dp),
  )
}
