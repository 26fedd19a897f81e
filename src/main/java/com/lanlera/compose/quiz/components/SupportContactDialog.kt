package com.lanlera.compose.quiz.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.config.SupportConfig
import com.lanlera.compose.quiz.config.SupportConfigRepository

/** "Forgot PIN?": the support phone and e-mail that can reset the parent PIN. */
@Composable
fun SupportContactDialog(onDismiss: () -> Unit) {
    var contact by remember { mutableStateOf<SupportConfig?>(null) }
    LaunchedEffect(Unit) { contact = SupportConfigRepository.getContactInfo() }
    // The texts are read here so that the dialog's slots hold only the shared dismiss label.
    val title = stringResource(R.string.forgot_pin_dialog_title)
    val description = stringResource(R.string.forgot_pin_dialog_desc)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(description)
                contact?.let {
                    Text(it.phone, style = MaterialTheme.typography.titleMedium)
                    Text(it.email, style = MaterialTheme.typography.titleMedium)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletons.SupportContactDialogKt.lambda_1)
        }
    )
}
