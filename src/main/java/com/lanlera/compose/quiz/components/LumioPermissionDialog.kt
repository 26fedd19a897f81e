/*
 * Shows a modal permission request whose only way out is its confirm button.
 */
package com.lanlera.compose.quiz.components

import androidx.annotation.StringRes
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties

/** A permission request the user can only answer by confirming. */
@Composable
fun LumioPermissionDialog(
    @StringRes titleRes: Int,
    message: String,
    @StringRes confirmRes: Int,
    onConfirm: () -> Unit,
) {
    // onDismissRequest does nothing and back press and outside taps are disabled. The dialog
    // closes only when the caller stops composing it, which it has to do from onConfirm.
    AlertDialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        title = { Text(stringResource(titleRes)) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(confirmRes)) } }
    )
}
