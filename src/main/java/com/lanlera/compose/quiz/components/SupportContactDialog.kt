/*
 * Shows the support contact for a forgotten parent PIN as an in-layout modal. The composable
 * starts an asynchronous load when it enters the composition, then draws a scrim over the caller's
 * area with a centered card. The phone and e-mail lines appear only once the repository returns a
 * contact.
 */
package com.lanlera.compose.quiz.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.config.SupportConfig
import com.lanlera.compose.quiz.config.SupportConfigRepository

/**
 * "Forgot PIN?": the support phone and e-mail that can reset the parent PIN. It is drawn in the
 * caller's layout rather than in a window of its own, so it also opens inside the lock overlay's
 * window, and the callers' snackbar host (a higher zIndex) stays above it.
 */
@Composable
fun SupportContactDialog(onDismiss: () -> Unit) {
    // contact is null until the fetch returns and stays null if getContactInfo finds neither a
    // live nor a cached contact.
    var contact by remember { mutableStateOf<SupportConfig?>(null) }
    // Keyed on Unit, the load runs once per time the dialog enters the composition, not on
    // recomposition.
    LaunchedEffect(Unit) { contact = SupportConfigRepository.getContactInfo() }
    // The translucent scrim fills the caller's layout and dismisses on tap with no ripple, since
    // interactionSource and indication are both null.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.4f))
            .clickable(interactionSource = null, indication = null, onClick = onDismiss),
        contentAlignment = Alignment.Center
    ) {
        // The card is padded 24dp from the scrim's edges, so it never touches the screen border.
        Surface(
            modifier = Modifier.padding(24.dp),
            shape = MaterialTheme.shapes.extraLarge,
            tonalElevation = 6.dp
        ) {
            Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.forgot_pin_dialog_title), style = MaterialTheme.typography.headlineSmall)
                Text(stringResource(R.string.forgot_pin_dialog_desc))
                // Until a contact arrives, or if none is found, the dialog shows only the title,
                // description and dismiss button. The layout then grows when the data lands.
                contact?.let {
                    Text(it.phone, style = MaterialTheme.typography.titleMedium)
                    Text(it.email, style = MaterialTheme.typography.titleMedium)
                }
                // The dismiss button calls the same onDismiss as a scrim tap, so the caller hides
                // the dialog in one place.
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.align(Alignment.End),
                    content = ComposableSingletons.SupportContactDialogKt.dismissLabel
                )
            }
        }
    }
}
