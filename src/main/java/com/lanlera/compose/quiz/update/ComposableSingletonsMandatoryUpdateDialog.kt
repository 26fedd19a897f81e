/*
 * Holds two composable lambdas that each draw one string resource as Text in a RowScope slot. As
 * object fields they are built once, so every caller shares the same instances.
 */
package com.lanlera.compose.quiz.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanlera.compose.quiz.R

object ComposableSingletonsMandatoryUpdateDialog {
    internal val updateLabel: @Composable (RowScope.() -> Unit) =
        @Composable {
            Text(
                text = stringResource(R.string.update_button_action),
                style = MaterialTheme.typography.titleMedium,
            )
        }

    /**
     * Uses labelLarge with the outline color, so it reads as weaker than updateLabel's titleMedium
     * text.
     */
    internal val exitLabel: @Composable (RowScope.() -> Unit) =
        @Composable {
            Text(
                text = stringResource(R.string.update_exit_action),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.outline,
            )
        }
}
