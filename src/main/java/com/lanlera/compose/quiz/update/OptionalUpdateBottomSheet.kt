/*
 * Shows the optional-update prompt as a modal bottom sheet: a title and message from string
 * resources, then a full-width update button and a full-width Later button, stacked with 12 dp
 * gaps inside 24 dp padding. The caller owns visibility: the sheet's own dismiss request and the
 * Later button both call the same onDismiss, so the caller must stop composing the sheet there,
 * while onUpdateClick is passed on untouched.
 */
package com.lanlera.compose.quiz.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioButton

/** Offers a newer version; Later or a swipe down dismisses it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OptionalUpdateBottomSheet(onUpdateClick: () -> Unit, onDismiss: () -> Unit) {
    // A swipe down or a tap outside the sheet ends here, in the same onDismiss as Later.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        dragHandle = ComposableSingletonsOptionalUpdateBottomSheet.dragHandle
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(stringResource(R.string.update_available_title), style = MaterialTheme.typography.titleLarge)
            Text(stringResource(R.string.update_available_message))
            // The primary action; it spans the full width like the Later button below it.
            LumioButton(
                onClick = onUpdateClick,
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsOptionalUpdateBottomSheet.updateLabel
            )
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsOptionalUpdateBottomSheet.laterLabel
            )
        }
    }
}
