package com.lanlera.compose.quiz.update

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import com.lanlera.compose.quiz.R

/** Blocks the app until the user updates or exits; it can't be dismissed. */
@Composable
fun MandatoryUpdateDialog(onUpdateClick: () -> Unit, onCloseClick: () -> Unit) {
    // The texts are read here so that the dialog's slots hold only the shared button labels.
    val title = stringResource(R.string.update_required_title)
    val message = stringResource(R.string.update_required_message)
    AlertDialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = {
            TextButton(onClick = onUpdateClick, content = ComposableSingletonsMandatoryUpdateDialog.updateLabel)
        },
        dismissButton = {
            TextButton(onClick = onCloseClick, content = ComposableSingletonsMandatoryUpdateDialog.exitLabel)
        }
    )
}
