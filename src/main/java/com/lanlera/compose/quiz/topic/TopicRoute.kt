/*
 * Shows one category's topic screen by passing the title, a fixed color, the stored user and
 * callbacks into CategoryScreen. The topic list is always empty. Sign-out runs through the
 * HomeViewModel and then navigates to the welcome route.
 */
package com.lanlera.compose.quiz.topic

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.lanlera.compose.quiz.data.EncryptedPrefsManager
import com.lanlera.compose.quiz.signinsignup.CategoryScreen
import com.lanlera.compose.quiz.signinsignup.HomeViewModel
import com.lanlera.compose.quiz.signinsignup.HomeViewModelFactory
import com.lanlera.compose.quiz.signinsignup.User

@Composable
fun TopicRoute(
    title: String,
    onPlay: (String) -> Unit,
    onNavUp: () -> Unit,
    navController: NavController
) {
    val context = LocalContext.current
    // The factory is used only when no HomeViewModel exists yet for the current owner, so later
    // recompositions get the same instance.
    val viewModel: HomeViewModel = viewModel(
        factory = HomeViewModelFactory(context)
    )
    
    // Get current user data for CategoryScreen
    val encryptedPrefsManager = remember { EncryptedPrefsManager(context) }
    // Not remembered, so it is read again on every recomposition; a null result makes the user's
    // id, name and email empty strings.
    val userData = encryptedPrefsManager.loadUserData()
    // Nothing writes this state, so CategoryScreen always receives false.
    val isLoading by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    
    CategoryScreen(
        categoryTitle = title,
        categoryColor = CATEGORY_COLOR,
        topics = emptyList(),
        isLoadingQuizzes = isLoading,
        onPlayClick = onPlay,
        user = User.LoggedInUser(
            id = userData?.id ?: "",
            name = userData?.name ?: "",
            email = userData?.email ?: "",
        ),
        onNavUp = onNavUp,
        onSignOut = {
            viewModel.signOut()
            navController.navigate("welcome")
        },
        snackbarHostState = snackbarHostState,
    )
}

private const val CATEGORY_COLOR = "#375F7A"
