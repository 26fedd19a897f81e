/*
 * Shows the reset-password e-mail step: a description, an e-mail field seeded from the given
 * address, and a send-code button. The e-mail state lives in a saveable holder. The button passes
 * the field's current text to onRequestOtp only when that text validates. The caller owns
 * isLoading, which disables the button and adds a spinner while set.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioButton

@Composable
internal fun EnterEmailStep(
    email: String?,
    isLoading: Boolean,
    onRequestOtp: (email: String) -> Unit,
) {
    // EmailStateSaver lets rememberSaveable keep the typed text across configuration changes. The
    // initial EmailState is built only when nothing is saved, so later changes to the email
    // argument don't reset the field. A null email becomes an empty string.
    val emailState by rememberSaveable(stateSaver = EmailStateSaver) {
        mutableStateOf<TextFieldState>(EmailState(email = email.orEmpty()))
    }

    val emailFocusRequester = remember { FocusRequester() }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.reset_password_email_desc),
            modifier = Modifier.padding(bottom = 16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )

        Email(
            emailState = emailState,
            modifier = Modifier.focusRequester(emailFocusRequester),
            onImeAction = { emailFocusRequester.requestFocus() },
        )

        Spacer(Modifier.height(24.dp))

        LumioButton(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            onClick = {
                if (emailState.isValid) {
                    onRequestOtp(emailState.text)
                }
            },
            enabled = emailState.isValid && !isLoading,
            isLoading = isLoading,
        ) {
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = 2.dp
                )
                Spacer(Modifier.width(8.dp))
            }
            Text(
                text = stringResource(R.string.reset_password_send_code),
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}
