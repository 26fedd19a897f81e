/*
 * Hosts the quiz overlay's in-app navigation between a questions screen, an unlock screen, a
 * review intermission and a results screen. One SurveyViewModel is created here and shared by the
 * questions and intermission routes, so answers and failed-question details carry across those
 * screens. The routes finish in one of two ways: scheduling a re-lock and hiding the overlay, or,
 * on the unlock path after an auth failure or with no user id, clearing the session and hiding the
 * overlay. Navigation always starts at the questions route.
 */
package com.lanlera.compose.quiz.overlay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

import com.lanlera.compose.quiz.relock.ReLockScheduler
import com.lanlera.compose.quiz.signinsignup.UserRepository

/**
 * Sets up the NavHost for the overlay, defining navigation between composable routes.
 *
 * @param navController Controller for overlay navigation.
 * @param hideOverlay Callback to hide the overlay.
 * @param topicId ID of the quiz topic.
 * @param isRelockSession Indicates if this is a re-lock unlock attempt.
 * @param cachedPin Optional PIN cached for re-lock attempts.
 */
@Composable
fun OverlayNavigation(
    navController: NavHostController,
    hideOverlay: () -> Unit,
    topicId: String,
    isRelockSession: Boolean,
    cachedPin: String?
) {
    val context = navController.context
    val factory = SurveyViewModelFactory(context) // ViewModel factory
    // viewModel() returns the instance already held by the current ViewModelStoreOwner, so the
    // factory only matters the first time and recomposition keeps the same survey state.
    val surveyViewModel: SurveyViewModel = viewModel(factory = factory) // Survey ViewModel
    val scheduler = ReLockScheduler(context) // Scheduler for re-lock functionality

    // Set by the questions route's onAuthFailure and read later by the unlock route; remember
    // keeps it across recompositions of this host.
    var isSessionExpired: Boolean by remember { mutableStateOf(false) }

    NavHost(
        navController = navController,
        startDestination = OverlayDestinations.QUESTIONS_ROUTE
    ) {
        // Questions route for quiz interactions
        composable(OverlayDestinations.QUESTIONS_ROUTE) {
            // When the backend reports finished, no results screen is shown: the re-lock is
            // scheduled and the overlay closes at once. Otherwise the results route is built from
            // points, time and names, and the two ignored callback values are dropped.
            SurveyQuestionsRoute(
                context = context,
                topicId = topicId,
                resolveTopicFromBackend = isRelockSession,
                viewModel = surveyViewModel,
                onShowLogin = { navController.navigate(OverlayDestinations.UNLOCK_ROUTE) },
                onShowResults = { points, time, _, finished, _, topicName, categoryName ->

                    if (finished) {
                        scheduler.scheduleReLock()
                        hideOverlay()
                    } else {
                        navController.navigate(
                            OverlayDestinations.resultsRoute(
                                points, time, topicName, categoryName
                            )
                        )
                    }

                },
                onShowReviewIntermission = {
                    navController.navigate(OverlayDestinations.REVIEW_INTERMISSION_ROUTE)
                },
                onRelockUnavailable = hideOverlay,
                onAuthFailure = {
                    isSessionExpired = true
                }
            )
        }

        // Unlock route for authentication
        composable(OverlayDestinations.UNLOCK_ROUTE) {
            // An expired session or an empty user id clears the session instead of scheduling a
            // re-lock, and the overlay is hidden in both cases. Dismissing only steps back to the
            // questions screen.
            QuizUnlockRoute(
                onUnlockPressed = {
                    if (isSessionExpired || UserRepository.getUserId().isEmpty()) {
                        UserRepository.clearSession()
                    } else {
                        scheduler.scheduleReLock()
                    }
                    hideOverlay()
                },
                onDismiss = { navController.navigateUp() },
                cachedPin = cachedPin
            )
        }

        // Review intermission route
        composable(OverlayDestinations.REVIEW_INTERMISSION_ROUTE) {
            // Failed question details are read when this screen is composed. Confirming pops back
            // to the existing questions entry with inclusive set to false, so that entry stays on
            // the stack and resumes with the shared view model.
            ReviewIntermissionScreen(
                failedQuestions = surveyViewModel.getFailedQuestionsDetails(),
                onConfirm = {
                    surveyViewModel.onReviewInterstitialConfirmed()
                    navController.popBackStack(OverlayDestinations.QUESTIONS_ROUTE, inclusive = false)
                }
            )
        }

        // Results route to display quiz outcomes
        composable(
            route = OverlayDestinations.RESULTS_ROUTE,
            arguments = listOf(
                navArgument("points") { type = NavType.IntType },
                navArgument("time") { type = NavType.StringType },
                navArgument("topicName") {
                    // Nullable with a null default, so a results route built without topic or
                    // category names still matches.
                    type = NavType.StringType
                    nullable = true
                    defaultValue = null
                },
                navArgument("categoryName") {
                    type = NavType.StringType
                    nullable = true
                    defaultValue = null
                }
            )
        ) { backStackEntry ->
            val arguments = backStackEntry.arguments
            // If the arguments bundle is missing, points fall back to 0 and time to an empty
            // string.
            QuizResultsRoute(
                points = arguments?.getInt("points") ?: 0,
                time = arguments?.getString("time").orEmpty(),
                topicName = arguments?.getString("topicName"),
                categoryName = arguments?.getString("categoryName"),
                onClosePressed = {
                    scheduler.scheduleReLock()
                    hideOverlay()
                }
            )
        }
    }
}
