/*
 * Shows one category's page: it loads the category and its topics by id through view models, then
 * shows a loading screen, an error page with a retry button, or the category screen. Both results
 * are collected as Compose state, and each Error is passed to handleResultError together with the
 * shared snackbar host and the session-expired handler. The stored user data from prefsManager
 * builds the user shown in the top bar. Retry and play both launch their fetches in the
 * composition's coroutine scope, so this work is tied to this screen staying on screen.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LoadingScreen
import com.lanlera.compose.quiz.components.LumioSnackbar
import com.lanlera.compose.quiz.data.EncryptedPrefsManager
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.topic.TopicViewModel
import com.lanlera.compose.quiz.topic.TopicViewModelFactory
import com.lanlera.compose.quiz.util.handleResultError
import com.lanlera.compose.quiz.util.rememberSessionExpiredHandler

import kotlinx.coroutines.launch

/**
 * The onPlay caller gets the chosen topic id plus a callback that refetches this category's
 * topics, so the next screen can refresh the list when it returns.
 */
@Composable
fun CategoryRoute(
    id: String,
    onPlay: (topicId: String, callback: () -> Unit) -> Unit,
    onNavUp: () -> Unit,
    prefsManager: EncryptedPrefsManager,
    navController: NavController,
) {
    val context = LocalContext.current
    // Each view model is built by its factory from the current context, and viewModel() scopes it
    // to the nearest store owner so it survives recomposition; homeViewModel is used here only for
    // signing out.
    val homeViewModel: HomeViewModel = viewModel(factory = HomeViewModelFactory(context))
    val topicViewModel: TopicViewModel = viewModel(factory = TopicViewModelFactory(context))
    val categoryViewModel: CategoryViewModel = viewModel(factory = CategoryViewModelFactory(context))
    val category by categoryViewModel.category.collectAsState()
    val isLoading by categoryViewModel.isLoading.collectAsState()
    // This local flag is true from a play tap until the fresh topic fetch finishes, and
    // CategoryScreen receives it to show quiz loading.
    var isLoadingQuizzes by remember { mutableStateOf(false) }

    // The saved user is read only once for this composition; with no saved data, name and email
    // fall back to empty strings.
    val data = remember { prefsManager.loadUserData() }
    val name = data?.name ?: ""
    val email = data?.email ?: ""
    val topics by topicViewModel.topics.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()

    // The handler is built from navController, so handleResultError can leave this screen when the
    // session has expired.
    val onSessionExpired = rememberSessionExpiredHandler(navController)

    // This effect is keyed on id, so both fetches run again when a different category id arrives;
    // the category is requested before the topics.
    LaunchedEffect(id) {
        categoryViewModel.fetchCategory(id)
        topicViewModel.fetchTopics(id)
    }
    // LaunchedEffect restarts only when its key changes by equality, so an Error is reported when
    // the collected category value changes rather than on every recomposition.
    LaunchedEffect(category) {
        (category as? Result.Error)?.let {
            handleResultError(it, coroutineScope, snackbarHostState, onSessionExpired)
        }
    }
    // Topic errors are reported on their own, even while the category itself loaded successfully.
    LaunchedEffect(topics) {
        (topics as? Result.Error)?.let {
            handleResultError(it, coroutineScope, snackbarHostState, onSessionExpired)
        }
    }

    // The trailing Unit gives the lambda the () -> Unit type that onPlay expects, since launch on
    // its own returns a Job.
    val callback = {
        coroutineScope.launch { topicViewModel.fetchTopics(id) }
        Unit
    }

    // An Error shows as an empty topic list, which keeps CategoryScreen renderable
    // while topics lag behind.
    val topicList = (topics as? Result.Success)?.data ?: emptyList()

    // The user is rebuilt only when name or email change; id and pin are read from the remembered
    // data, and a missing id becomes "".
    val user = remember(name, email) { User.LoggedInUser(data?.id ?: "", name, email, data?.pin) }

    // The view model's loading flag wins over any category result, so a stale Error or Success is
    // hidden while it is true.
    if (isLoading) {
        LoadingScreen()
    } else {
        // Success with null data renders nothing.
        when (val result = category) {
            is Result.Error -> Scaffold(
                topBar = {
                    SignInSignUpTopAppBar(
                        user,
                        "",
                        onNavUp,
                        onSignOut = {
                            homeViewModel.signOut()
                            navController.navigate("welcome"){
                                // Popping up to 0 inclusively clears the whole back stack, so
                                // pressing back from the welcome screen cannot return to this
                                // signed-in page.
                                popUpTo(0) { inclusive=true }
                            }
                        },
                        onSettings = { navController.navigate("settings") },
                        onDashboard = { navController.navigate("dashboard") },
                        onProfile = { navController.navigate("profile") { launchSingleTop = true } }
                    )
                },
                snackbarHost = {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        // Centring the snackbar host in a full-size box places messages in the
                        // middle of the screen instead of at the bottom.
                        LumioSnackbar(hostState = snackbarHostState)
                    }
                },
                content = { innerPadding ->
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            modifier = Modifier.padding(horizontal = 24.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            // The icon is decorative next to the message text, so it has no
                            // content description.
                            Icon(
                                imageVector = Icons.Filled.Replay,
                                contentDescription = null,
                                modifier = Modifier.size(48.dp),
                                tint = MaterialTheme.colorScheme.error
                            )
                            Spacer(Modifier.height(16.dp))
                            // A blank error message falls back to the generic unknown-error
                            // string, so the page never shows empty text.
                            Text(
                                text = result.message.ifBlank {
                                    stringResource(R.string.error_unknown)
                                },
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                            Spacer(Modifier.height(16.dp))
                            // Retry requests both the category and the topics in the same order as
                            // the first load.
                            Button(onClick = {
                                coroutineScope.launch {
                                    categoryViewModel.fetchCategory(id)
                                    topicViewModel.fetchTopics(id)
                                }
                                Unit
                            }) {
                                Text(stringResource(R.string.retry))
                            }
                        }
                    }
                }
            )

            is Result.Success -> result.data?.let { category ->
                CategoryScreen(
                    category.title,
                    category.color,
                    topicList,
                    isLoadingQuizzes = isLoadingQuizzes,
                    onPlayClick = { topicId ->
                        isLoadingQuizzes = true
                        // Topics are refreshed before the quiz is started
                        coroutineScope.launch {
                            // onPlay only fires once this fresh fetch returns Success. An Error
                            // shows the snackbar or session-expired handling instead.
                            val topicResult = topicViewModel.fetchTopics(id)
                            // Only a Success hands control to onPlay, together with the refresh
                            // callback.
                            when (topicResult) {
                                is Result.Error -> handleResultError(
                                    topicResult, coroutineScope, snackbarHostState, onSessionExpired,
                                )
                                is Result.Success -> onPlay(topicId, callback)
                            }
                            // The flag is cleared after either branch, so the quiz loading state
                            // also ends when the fetch fails.
                            isLoadingQuizzes = false
                        }
                        Unit
                    },
                    user = user,
                    onNavUp = onNavUp,
                    onSignOut = {
                        homeViewModel.signOut()
                        navController.navigate("welcome") { popUpTo(0) { inclusive = true } }
                    },
                    onSettings = { navController.navigate("settings") },
                    onDashboard = { navController.navigate("dashboard") },
                    onProfile = { navController.navigate("profile") { launchSingleTop = true } },
                    snackbarHostState = snackbarHostState,
                )
            }
        }
    }
}
