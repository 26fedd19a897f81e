/*
 * Connects the sign-up screen to the view model. When the screen submits a name, email and
 * password, it sets the loading flag and calls the view model's sign-up. On completion it clears
 * the flag, then either passes an unverified user's email to onSignUpSubmitted or shows the error
 * message in a snackbar. The flag and the snackbar state are remembered across recompositions.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lanlera.compose.quiz.networkResult.Result
import kotlinx.coroutines.launch

@Composable
internal fun SignUpRoute(
    email: String?,
    onSignUpSubmitted: (emailAddress: String) -> Unit,
    onNavUp: () -> Unit,
) {
    val context = LocalContext.current
    // viewModel reuses the existing instance for this owner, so the factory only runs when no
    // instance exists yet.
    val signUpViewModel: SignUpViewModel = viewModel(factory = SignUpViewModelFactory(context))

    val coroutineScope = rememberCoroutineScope()
    var isLoading by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    SignUpScreen(
        email = email,
        isLoading = isLoading,
        snackbarHostState = snackbarHostState,
        onSignUpSubmitted = { name, emailVal, password ->
            isLoading = true
            signUpViewModel.signUp(
                name = name,
                email = emailVal,
                password = password,
            ) { result ->
                isLoading = false
                when (result) {
                    is Result.Success -> {
                        // Navigation happens only for an unverified user; any other User result
                        // leaves the screen as it is.
                        when (val data = result.data) {
                            is User.UnverifiedUser -> {
                                onSignUpSubmitted(data.email)
                            }
                            else -> {

                            }
                        }
                    }
                    is Result.Error -> {
                        // showSnackbar suspends, so it runs in the composition-bound scope instead
                        // of directly in the callback.
                        coroutineScope.launch {
                            snackbarHostState.showSnackbar(
                                message = result.message
                            )
                        }
                    }
                }
            }
        },
        onNavUp = onNavUp
    )
}
