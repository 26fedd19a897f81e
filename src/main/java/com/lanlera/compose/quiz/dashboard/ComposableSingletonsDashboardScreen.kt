/*
 * Holds one reusable composable lambda that shows the localized retry text inside a RowScope, such
 * as a button's content slot.
 */
package com.lanlera.compose.quiz.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanlera.compose.quiz.R

// Shared button contents used by the dashboard screen.
internal object ComposableSingletonsDashboardScreen {
    /**
     * The RowScope receiver lets callers pass this as row content, and stringResource looks up the
     * text each time it composes, so it follows the current locale.
     */
    internal var retryLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = stringResource(R.string.dashboard_retry),
        )
    }
}
