package com.lanlera.compose.quiz.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.navigation.NavController
import com.lanlera.compose.quiz.Destinations
import com.lanlera.compose.quiz.signinsignup.UserRepository

/**
 * Returns a stable callback that handles session expiration: clears local user session (UserRepository)
 * and navigates to login. Use when a 401 is received.
 */
@Composable
fun rememberSessionExpiredHandler(navController: NavController): () -> Unit {
    // rememberSaveable keeps the flag across recreation, so repeated 401s clear the session and
    // navigate just once.
    var handled by rememberSaveable { mutableStateOf(false) }
    return remember(navController) {
        {
            if (!handled) {
                handled = true
                UserRepository.clearSession()
                navController.navigate(Destinations.welcomeRoute(true)) {
                    // popUpTo(0) inclusive clears the whole back stack, so Back cannot return to
                    // screens that need a session.
                    popUpTo(0) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
    }
}
