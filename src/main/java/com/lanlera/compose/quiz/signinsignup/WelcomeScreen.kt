/*
 * Renders the entry screen for a visitor with no session and hands off one of two paths: a
 * trimmed, valid e-mail to onContinue, or a tap on the Google button to onGoogleSignIn. The e-mail
 * state is kept here, while the loading flag and the snackbar host belong to the caller. One
 * submit lambda serves both the keyboard Done action and the Continue button. It switches on error
 * display before checking validity, so an invalid entry submitted from the keyboard shows its
 * error.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LegalAgreementText
import com.lanlera.compose.quiz.components.LumioButton
import com.lanlera.compose.quiz.components.LumioSnackbarHost

/**
 * The first screen without a session: an e-mail to continue with, or Google sign-in.
 */
@Composable
fun WelcomeScreen(
    snackbarHostState: SnackbarHostState,
    isLoading: Boolean,
    onContinue: (String) -> Unit,
    onGoogleSignIn: () -> Unit
) {
    // EmailStateSaver keeps the typed e-mail across rotation and process recreation; unlike
    // sign-in, it starts with no pre-filled value.
    val emailState by rememberSaveable(stateSaver = EmailStateSaver) {
        mutableStateOf<TextFieldState>(EmailState())
    }
    val submit = {
        emailState.enableShowErrors()
        if (emailState.isValid) onContinue(emailState.text.trim())
    }
    // No success flag is passed, so the snackbar uses LumioSnackbarHost's default styling.
    Scaffold(snackbarHost = { LumioSnackbarHost(snackbarHostState) }) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The logo is decorative, so its null contentDescription makes screen readers skip it.
            Image(painterResource(R.drawable.ic_lumio_logo), contentDescription = null, modifier = Modifier.size(96.dp))
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.displaySmall)
            // Done replaces Email's default Next, as there is no next field, and the action runs
            // the same submit as the button.
            Email(emailState = emailState, imeAction = ImeAction.Done, onImeAction = submit)
            // The button needs a valid e-mail and no request in flight; the spinner follows the
            // same isLoading value.
            LumioButton(
                onClick = submit,
                modifier = Modifier.fillMaxWidth(),
                enabled = emailState.isValid && !isLoading,
                isLoading = isLoading
            ) {
                Text(stringResource(R.string.action_continue))
            }
            Text(stringResource(R.string.or), style = MaterialTheme.typography.bodyMedium)
            // Google sign-in needs no e-mail and is disabled only while isLoading is true.
            OutlinedButton(onClick = onGoogleSignIn, enabled = !isLoading, modifier = Modifier.fillMaxWidth()) {
                Image(
                    painterResource(R.drawable.ic_google_logo),
                    contentDescription = stringResource(R.string.google_logo_content_desc),
                    modifier = Modifier.size(20.dp)
                )
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.continue_with_google))
            }
            // Centred to match the rest of the column; the prefix text comes from a string
            // resource.
            LegalAgreementText(
                textAlign = TextAlign.Center,
                prefixText = stringResource(R.string.terms_google_implicit_prefix)
            )
        }
    }
}
