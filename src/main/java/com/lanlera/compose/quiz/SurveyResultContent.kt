/*
 * Renders the survey result destination; its done action returns to welcome by popping every entry
 * above it while keeping the welcome entry itself on the stack.
 */
package com.lanlera.compose.quiz

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanlera.compose.quiz.overlay.SurveyResultScreen

internal class SurveyResultContent(private val navController: NavHostController) : @Composable (
    AnimatedContentScope, NavBackStackEntry,
) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SurveyResultScreen(
            onDonePressed = PopToWelcome(navController)
        )
    }
}
