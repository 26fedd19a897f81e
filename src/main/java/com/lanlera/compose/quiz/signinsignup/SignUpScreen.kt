/*
 * Builds the account-creation screen: a scaffold with a top bar and a snackbar host wraps a form
 * with name, email, password and confirm-password fields, a terms checkbox and a submit button.
 * The field state objects live inside the form composable. Each field's keyboard action moves
 * focus to the next field through FocusRequesters, ending at the confirm field. Data leaves only
 * through onSignUpSubmitted, which receives the name, email and password text. The caller supplies
 * isLoading, which blocks submission and shows a spinner in the button.
 */
package com.lanlera.compose.quiz.signinsignup

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LegalAgreementText
import com.lanlera.compose.quiz.components.LumioButton
import com.lanlera.compose.quiz.components.LumioSnackbarHost
import com.lanlera.compose.quiz.theme.LumioTheme
import com.lanlera.compose.quiz.util.supportWideScreen

/**
 * The caller owns snackbarHostState, so messages it shows on that state appear in this screen's
 * host. The email argument is only passed on to prefill the form.
 */
@Composable
fun SignUpScreen(
    email: String?,
    isLoading: Boolean,
    snackbarHostState: SnackbarHostState,
    onSignUpSubmitted: (name: String, email: String, password: String) -> Unit,
    onNavUp: () -> Unit
) {
    Scaffold(
        topBar = {
            SignInSignUpTopAppBar(
                title = stringResource(R.string.create_account),
                onNavUp = onNavUp
            )
        },
        snackbarHost = { LumioSnackbarHost(snackbarHostState) }
    ) { innerPadding ->
        SignInSignUpScreen(
            modifier = Modifier.supportWideScreen(),
            contentPadding = innerPadding
        ) {
            SignUpContent(
                email = email,
                isLoading = isLoading,
                onSignUpSubmitted = onSignUpSubmitted
            )
        }
    }
}

/**
 * The email argument only seeds EmailState on first composition. Because the remember below has no
 * key, a different email passed later is ignored.
 */
@Composable
fun SignUpContent(
    email: String?,
    isLoading: Boolean,
    onSignUpSubmitted: (name: String, email: String, password: String) -> Unit
) {

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // requestFocus only works once a requester is attached through Modifier.focusRequester.
        // Each requester here is attached to one field below.
        val emailFocusRequester = remember { FocusRequester() }
        val passwordFocusRequester = remember { FocusRequester() }
        val confirmFocusRequester = remember { FocusRequester() }

        // Plain remember keeps this state across recompositions but not across configuration
        // changes. Typed text is therefore lost on rotation, while acceptedTerms, which uses
        // rememberSaveable, survives.
        val emailState = remember { EmailState(email) }
        val nameState = remember { NameState("") }

        // No requester is attached to the name field, so nothing moves focus into it. Its keyboard
        // action only moves focus forward to the email field.
        Name(nameState = nameState, onNameImeAction = { emailFocusRequester.requestFocus() })
        Spacer(modifier = Modifier.height(16.dp))

        Email(
            emailState = emailState,
            modifier = Modifier.focusRequester(emailFocusRequester),
            onImeAction = { passwordFocusRequester.requestFocus() }
        )
        Spacer(modifier = Modifier.height(16.dp))

        val passwordState = remember { PasswordState() }
        Password(
            label = stringResource(id = R.string.password),
            passwordState = passwordState,
            modifier = Modifier.focusRequester(passwordFocusRequester),
            imeAction = ImeAction.Next,
            onImeAction = { confirmFocusRequester.requestFocus() }
        )
        Spacer(modifier = Modifier.height(16.dp))

        // This state takes the passwordState instance created above, so it must be remembered
        // after that instance exists.
        val confirmPasswordState = remember { ConfirmPasswordState(passwordState = passwordState) }
        var acceptedTerms by rememberSaveable { mutableStateOf(false) }
        // The button and the confirm field's keyboard submit both need every field valid and
        // nothing loading.
        val fieldsReady = nameState.isValid && emailState.isValid && passwordState.isValid &&
            confirmPasswordState.isValid && !isLoading

        // The context is read here, during composition, because the keyboard-action lambda below
        // is not composable and cannot read LocalContext.
        val context = LocalContext.current
        Password(
            label = stringResource(id = R.string.confirm_password),
            passwordState = confirmPasswordState,
            modifier = Modifier.focusRequester(confirmFocusRequester)
        ) {
            // Pressing the keyboard action on the confirm field submits only once the terms are
            // accepted and the fields are ready, as for the button. Without the terms a short
            // toast asks for acceptance and nothing is sent.
            if (!acceptedTerms) {
                // The terms check comes before fieldsReady. With the box unchecked and an empty
                // name, for example, the toast still appears rather than nothing happening.
                Toast.makeText(context,
                    context.getString(R.string.accept_terms_error), Toast.LENGTH_SHORT).show()
            } else if (fieldsReady) {
                // Only the first password's text is sent. The confirm field affects only validity,
                // through fieldsReady.
                onSignUpSubmitted(nameState.text, emailState.text, passwordState.text)
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Checkbox(
                checked = acceptedTerms,
                onCheckedChange = { acceptedTerms = it }
            )
            Spacer(modifier = Modifier.width(8.dp))
            // weight(1f) gives the agreement text the width left after the checkbox and the 8.dp
            // spacer, so long text wraps instead of pushing past the row.
            LegalAgreementText(
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Start
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        // onClick does not check anything again. It relies on enabled, which needs every field
        // valid, terms accepted and no load in progress.
        LumioButton(
            onClick = { onSignUpSubmitted(nameState.text, emailState.text, passwordState.text) },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            enabled = fieldsReady && acceptedTerms,
            isLoading = isLoading
        ) {
            // While loading, fieldsReady is false, so the button is disabled and shows the spinner
            // beside its label.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = 2.dp
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
            Text(
                text = stringResource(id = R.string.create_account),
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun SignUpPreview() {
    LumioTheme {
        // The preview uses a fresh SnackbarHostState and callbacks that do nothing, so pressing
        // submit or back there has no effect.
        SignUpScreen(
            email = "user@mail.example",
            isLoading = false,
            snackbarHostState = remember { SnackbarHostState() },
            onSignUpSubmitted = { _, _, _ -> },
            onNavUp = {}
        )
    }
}
