/*
 * Shows the change-password screen inside a navigation graph and hands it three callbacks built
 * from one NavHostController. Backing out only navigates up. A successful change goes through
 * ChangePasswordDone, which first sets password_changed_success on the previous back stack entry
 * and then navigates up.
 */
package com.lanlera.compose.quiz

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanlera.compose.quiz.signinsignup.ChangePasswordRoute
import com.lanlera.compose.quiz.util.rememberSessionExpiredHandler

internal class ChangePasswordContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val onSessionExpired = rememberSessionExpiredHandler(navController)
        ChangePasswordRoute(
            onNavUp = ChangePasswordNavigateUp(navController),
            onChangeSuccess = ChangePasswordDone(navController),
            onSessionExpired = onSessionExpired
        )
    }
}
