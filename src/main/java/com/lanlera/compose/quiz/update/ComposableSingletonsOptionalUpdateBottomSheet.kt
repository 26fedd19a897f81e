/*
 * Holds three composable lambdas built once as object fields: the default bottom-sheet drag handle
 * and two RowScope text labels that each read a string resource. Each field keeps one instance, so
 * every caller passes the same lambda.
 */
package com.lanlera.compose.quiz.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanlera.compose.quiz.R

/**
 * The opt-in covers the experimental Material3 API that dragHandle calls.
 */
@OptIn(ExperimentalMaterial3Api::class)
object ComposableSingletonsOptionalUpdateBottomSheet {
    internal val dragHandle: @Composable (() -> Unit) =
        @Composable {
            BottomSheetDefaults.DragHandle()
        }

    internal val updateLabel: @Composable (RowScope.() -> Unit) =
        @Composable {
            Text(
                text = stringResource(R.string.update_available_action),
                style = MaterialTheme.typography.titleMedium,
            )
        }

    /**
     * Styled like exitLabel, with labelLarge and the outline color, so it reads as weaker than
     * updateLabel.
     */
    internal val laterLabel: @Composable (RowScope.() -> Unit) =
        @Composable {
            Text(
                text = stringResource(R.string.update_later_action),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.outline,
            )
        }
}
