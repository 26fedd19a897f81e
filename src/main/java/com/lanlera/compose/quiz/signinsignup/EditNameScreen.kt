/*
 * Shows a form for changing a name and connects it to a ProfileViewModel through a route
 * composable. EditNameRoute gets the view model from a context-based factory and passes down its
 * name and loading flag. Its submit callback calls submitNameChange and runs onNameUpdated on
 * success; on error it hands the result to handleResultError. EditNameScreen holds the text field
 * state and trims the input. It allows submission only when the trimmed text is non-blank, differs
 * from the initial name, and no request is running.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioButton
import com.lanlera.compose.quiz.components.LumioSnackbar
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.util.handleResultError

@Composable
fun EditNameRoute(
    onNameUpdated: () -> Unit,
    onNavUp: () -> Unit,
    onSessionExpired: () -> Unit
) {
    val context = LocalContext.current
    // viewModel() returns the same stored instance across recompositions, so the factory is used
    // only when no instance exists yet.
    val viewModel: ProfileViewModel = viewModel(
        factory = ProfileViewModelFactory(context)
    )
    // Both are remembered so the result callback, which runs after the request completes, reaches
    // the same host that the screen displays.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    EditNameScreen(
        initialName = viewModel.name,
        isLoading = viewModel.isLoading,
        onNavUp = onNavUp,
        onSubmit = { newName ->
            viewModel.submitNameChange(newName) { result ->
                if (result is Result.Success) {
                    // Only Success and Error are branched on; any other Result subtype leaves the
                    // screen unchanged.
                    onNameUpdated()
                } else if (result is Result.Error) {
                    // The helper gets the remembered scope, the shared snackbar host and the
                    // session-expired callback, so error handling can act outside composition.
                    handleResultError(result, scope, snackbarHostState, onSessionExpired)
                }
            }
        },
        snackbarHostState = snackbarHostState
    )
}

/**
 * The default snackbar host is created locally when no host is passed in, so messages then stay
 * within this screen.
 */
@Composable
fun EditNameScreen(
    initialName: String,
    isLoading: Boolean,
    onNavUp: () -> Unit,
    onSubmit: (String) -> Unit,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
) {
    val backgroundColor = MaterialTheme.colorScheme.background

    Scaffold(
        topBar = {
            SignInSignUpTopAppBar(
                null,
                title = "",
                onNavUp = onNavUp
            )
        },
        snackbarHost = {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The Box fills the screen and centers the snackbar instead of leaving it in the
                // bottom slot.
                LumioSnackbar(hostState = snackbarHostState, isError = false)
            }
        },
        containerColor = backgroundColor,
        content = { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Keyed on initialName, so a new name from the view model recreates the field with
                // that value and drops any pending edit.
                val nameState = remember(initialName) { NameState(initialName) }
                val trimmedName = nameState.text.trim()
                // With initialName "Ana", input " Ana " trims to "Ana" and stays disabled, as does
                // all-whitespace input; "Ana B" enables the button.
                val isButtonEnabled = trimmedName.isNotBlank() && trimmedName != initialName

                Name(
                    nameState = nameState,
                    nameImeAction = ImeAction.Done,
                    onNameImeAction = {
                        if (isButtonEnabled && !isLoading) {
                            // The trimmed text is sent, so surrounding spaces never reach the view
                            // model.
                            onSubmit(trimmedName)
                        }
                    }
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = stringResource(R.string.edit_name_description),
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Start,
                    style = MaterialTheme.typography.bodySmall
                )

                Spacer(modifier = Modifier.height(32.dp))

                LumioButton(
                    onClick = {
                        onSubmit(trimmedName)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    enabled = isButtonEnabled && !isLoading,
                    isLoading = isLoading
                ) {
                    // While loading, a spinner sits before the label, and the button is also
                    // disabled, which blocks repeat submissions.
                    if (isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = MaterialTheme.colorScheme.onPrimary,
                            strokeWidth = 2.dp
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    Text(
                        text = stringResource(R.string.update_name),
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
        }
    )
}
