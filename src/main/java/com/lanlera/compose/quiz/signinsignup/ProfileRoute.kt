/*
 * Shows the signed-in user's profile and turns one-shot flags from navigation into snackbars.
 * ProfileViewModel supplies name, email and hasPassword. Each time the screen enters composition,
 * a visitor without a LoggedInUser is sent to the auth route, and then the data is refreshed and
 * the account's sign-in methods are checked. Each message flag is cleared through its consume
 * callback right after its snackbar is launched. ProfileItem rows become clickable with a chevron
 * only when given an action.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioSnackbarHost
import kotlinx.coroutines.launch

/**
 * The profile: name (opens the name editor) and e-mail, then the password change (only for an
 * account with a password) and the PIN change. A message a finished change left is shown once and
 * consumed.
 */
@Composable
fun ProfileRoute(
    passwordChangedMessage: Boolean,
    onConsumePasswordChangedMessage: () -> Unit,
    pinChangedMessage: Boolean,
    onConsumePinChangedMessage: () -> Unit,
    onNavigateUp: () -> Unit,
    onNavigateToName: () -> Unit,
    onNavigateToPassword: () -> Unit,
    onNavigateToPin: () -> Unit,
    onNavigateToAuth: () -> Unit,
) {
    val context = LocalContext.current
    // Building a new factory on each recomposition is harmless, because viewModel() uses it only
    // to create the first instance for this owner.
    val viewModel: ProfileViewModel = viewModel(factory = ProfileViewModelFactory(context))
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // The texts are resolved here in composition, because stringResource can't be called inside
    // the coroutines below.
    val passwordChangedText = stringResource(R.string.reset_password_success)
    val pinChangedText = stringResource(R.string.change_pin_success)

    // Runs again on each return to this screen, so a name saved in the editor shows here.
    LaunchedEffect(Unit) {
        // The effect keeps going after onNavigateToAuth: refresh and checkAuthMethods still run in
        // the same pass.
        if (UserRepository.user !is User.LoggedInUser) onNavigateToAuth()
        viewModel.refresh()
        viewModel.checkAuthMethods()
    }
    // The snackbar runs in the screen's scope: consuming the flag restarts these effects.
    LaunchedEffect(passwordChangedMessage) {
        // A false value, including the first composition with no message, does nothing.
        if (passwordChangedMessage) {
            // The snackbar uses the text resolved at composition. The consume callback runs at
            // once, without waiting for the snackbar to be dismissed.
            scope.launch { snackbarHostState.showSnackbar(passwordChangedText) }
            onConsumePasswordChangedMessage()
        }
    }
    LaunchedEffect(pinChangedMessage) {
        if (pinChangedMessage) {
            scope.launch { snackbarHostState.showSnackbar(pinChangedText) }
            onConsumePinChangedMessage()
        }
    }

    Scaffold(
        topBar = { SignInSignUpTopAppBar(title = stringResource(R.string.profile), onNavUp = onNavigateUp) },
        snackbarHost = { LumioSnackbarHost(hostState = snackbarHostState, isSuccess = true) },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        SignInSignUpScreen(contentPadding = padding) {
            ProfileSection(stringResource(R.string.profile_personal_data))
            ProfileItem(stringResource(R.string.name), viewModel.name, onNavigateToName)
            // Passing null as onClick makes the e-mail row read-only, with no click handling and
            // no chevron.
            ProfileItem(stringResource(R.string.email), viewModel.email, null)
            Spacer(modifier = Modifier.height(24.dp))
            ProfileSection(stringResource(R.string.profile_security))
            // Only a value equal to true shows the row, so the row can appear only after
            // checkAuthMethods has set it.
            if (viewModel.hasPassword == true) {
                ProfileItem(stringResource(R.string.change_password), stringResource(R.string.profile_password_desc), onNavigateToPassword)
            }
            ProfileItem(stringResource(R.string.change_pin_button), stringResource(R.string.profile_pin_desc), onNavigateToPin)
        }
    }
}

/**
 * A section heading in the primary colour; it takes no click or spacing of its own.
 */
@Composable
private fun ProfileSection(title: String) {
    Text(title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary)
}

/** A row with its [label] and [value]; with [onClick] it opens something and shows a chevron. */
@Composable
private fun ProfileItem(label: String, value: String, onClick: (() -> Unit)?) {
    // For a read-only row, onClick?.let yields null, so ListItem gets no trailing content, and the
    // modifier stays plain.
    ListItem(
        headlineContent = { Text(label) },
        supportingContent = { Text(value) },
        trailingContent = onClick?.let { { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) } },
        modifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier,
        colors = ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.background)
    )
}
