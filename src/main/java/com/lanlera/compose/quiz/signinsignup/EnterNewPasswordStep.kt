/*
 * Collects and checks the new password for the reset flow and hands it up through onResetPassword,
 * while the request itself and the loading flag belong to the caller. Both field states are kept
 * in remember, and the confirm state is built from the first state. Pressing Next on the first
 * field moves focus to the second field. The second field's IME action and the button both call
 * the same submit lambda.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioButton

/** Last step of the password reset: the new password, twice. */
@Composable
internal fun EnterNewPasswordStep(
    isLoading: Boolean,
    onResetPassword: (newPassword: String) -> Unit,
) {
    val passwordState = remember { PasswordState() }
    val confirmPasswordState = remember { ConfirmPasswordState(passwordState = passwordState) }
    val confirmFocusRequester = remember { FocusRequester() }
    // This is recomputed on each recomposition from both field states and isLoading, so it also
    // blocks a second submit while a request is running.
    val canSubmit = passwordState.isValid && confirmPasswordState.isValid && !isLoading
    // The IME action on the confirm field fires even while the button is disabled, so submit
    // checks canSubmit again and does nothing when the check fails.
    val submit = { if (canSubmit) onResetPassword(passwordState.text) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp)
    ) {
        Text(
            text = stringResource(R.string.reset_password_new_desc),
            modifier = Modifier.padding(bottom = 16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        // onImeAction moves focus to the confirm field, which gets confirmFocusRequester through
        // its modifier below.
        Password(
            label = stringResource(R.string.new_password),
            passwordState = passwordState,
            placeholder = stringResource(R.string.new_password_placeholder),
            imeAction = ImeAction.Next,
            onImeAction = { confirmFocusRequester.requestFocus() }
        )
        Spacer(Modifier.height(16.dp))
        Password(
            label = stringResource(R.string.confirm_password),
            passwordState = confirmPasswordState,
            modifier = Modifier.focusRequester(confirmFocusRequester),
            placeholder = stringResource(R.string.confirm_password_placeholder),
            onImeAction = submit
        )
        Spacer(Modifier.height(24.dp))
        LumioButton(
            onClick = submit,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            enabled = canSubmit,
            isLoading = isLoading
        ) {
            Text(text = stringResource(R.string.reset_password_button), style = MaterialTheme.typography.titleMedium)
        }
    }
}
