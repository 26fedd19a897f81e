/*
 * Builds one PIN entry screen entirely from the caller's state. The caller owns and reads the
 * TextFieldState, and it receives confirm, close and support taps as callbacks. Optional parts
 * appear only when their callback or text is non-null. The error, loading and enablement flags go
 * straight to PinInputField and LumioButton with no logic of their own here. The close and
 * forgot-PIN contents are the shared lambdas from ComposableSingletonsPinLayout.
 */
package com.lanlera.compose.quiz.pin.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.components.LumioButton

/**
 * The PIN screen shared by the PIN gate, PIN creation and PIN change: title, optional subtitle
 * (annotated when given), the PIN cells, the error line, the confirm button, and optional close
 * and "forgot PIN" actions.
 */
@Composable
fun PinLayout(
    title: String,
    confirmLabel: String,
    pinState: TextFieldState,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    subtitleAnnotated: AnnotatedString? = null,
    onClose: (() -> Unit)? = null,
    onSupportClick: (() -> Unit)? = null,
    isError: Boolean = false,
    errorMessage: String? = null,
    isLoading: Boolean = false,
    isInputEnabled: Boolean = true,
    isConfirmEnabled: Boolean = true,
) {
    Surface(modifier = modifier, color = MaterialTheme.colorScheme.background) {
        // systemBarsPadding keeps both the close button and the column clear of the status and
        // navigation bars.
        Box(modifier = Modifier.systemBarsPadding()) {
            onClose?.let {
                IconButton(
                    onClick = it,
                    modifier = Modifier.align(Alignment.TopStart).padding(8.dp),
                    content = ComposableSingletonsPinLayout.closeIcon
                )
            }
            // The column and the close button share the Box, and the 72 dp vertical padding keeps
            // the title below the close button at the top start.
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 72.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Text(title, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
                // When both subtitle forms are given, the annotated one wins and the plain
                // subtitle is ignored; when neither is given, no line is drawn.
                when {
                    subtitleAnnotated != null -> Text(subtitleAnnotated, textAlign = TextAlign.Center)
                    subtitle != null -> Text(subtitle, textAlign = TextAlign.Center)
                }
                PinInputField(
                    pinState = pinState,
                    isError = isError,
                    enabled = isInputEnabled,
                    errorMessage = errorMessage
                )
                // The message shows only while isError is also true, so a caller can leave
                // errorMessage set and hide it just by clearing isError.
                if (isError && errorMessage != null) {
                    Text(errorMessage, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
                }
                LumioButton(
                    onClick = onConfirm,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = isConfirmEnabled,
                    isLoading = isLoading
                ) {
                    Text(confirmLabel)
                }
                onSupportClick?.let {
                    TextButton(onClick = it, content = ComposableSingletonsPinLayout.forgotPinLabel)
                }
            }
        }
    }
}
