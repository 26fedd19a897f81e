/*
 * Holds two composable lambdas as object fields, so each is created once and the same instance is
 * reused by the support dialog's dismiss label and the search bar's clear icon.
 */
package com.lanlera.compose.quiz.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R

/**
 * Shared composable lambdas: the support dialog's dismiss label and the search bar's clear icon.
 */
internal object ComposableSingletons {
    internal object SupportContactDialogKt {
        /**
         * The RowScope receiver lets this fill content slots that take a RowScope lambda. The text
         * is resolved from resources during composition, so it follows the current locale.
         */
        val dismissLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.forgot_pin_dismiss),
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }

    internal object LumioSearchBarKt {
        /**
         * Draws a 20 dp Close icon tinted with onSurfaceVariant. Its content description comes
         * from a string resource, so accessibility services can announce it.
         */
        val clearIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = stringResource(R.string.search_clear),
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
