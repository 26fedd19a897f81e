/*
 * Holds two reusable row-scoped composable labels: a bold titleMedium "view full" text and a plain
 * retry text, each looked up from string resources when composed.
 */
package com.lanlera.compose.quiz.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.lanlera.compose.quiz.R

// Shared button contents used by the dashboard summary screen.
internal object ComposableSingletonsDashboardSummaryScreen {
    /**
     * The style comes from the surrounding MaterialTheme, and the explicit fontWeight wins over
     * the weight in that style.
     */
    internal var viewFullLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = stringResource(R.string.dashboard_view_full),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
    }

    /**
     * This shows the same text as the dashboard screen's retry label but is a separate object, so
     * changing one leaves the other as it is.
     */
    internal var retryLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = stringResource(R.string.dashboard_retry),
        )
    }
}
