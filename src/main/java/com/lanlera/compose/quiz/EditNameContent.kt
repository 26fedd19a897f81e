/*
 * Shows the edit-name screen with callbacks from one NavHostController. Both leaving and a
 * successful update simply navigate up. Unlike the password and PIN flows, EditNameDone writes no
 * flag to the previous back stack entry, so ProfileRouteContent gets no result message.
 */
package com.lanlera.compose.quiz

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanlera.compose.quiz.signinsignup.EditNameRoute
import com.lanlera.compose.quiz.util.rememberSessionExpiredHandler

internal class EditNameContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val onSessionExpired = rememberSessionExpiredHandler(navController)
        EditNameRoute(
            onNavUp = EditNameNavigateUp(navController),
            onNameUpdated = EditNameDone(navController),
            onSessionExpired = onSessionExpired
        )
    }
}
