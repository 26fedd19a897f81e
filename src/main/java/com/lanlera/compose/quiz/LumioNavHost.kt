/*
 * Builds the app's navigation graph: each route string maps to a screen, and screens receive their
 * navigation as lambdas or small action objects over the shared NavHostController. Results go back
 * between screens through the previous back-stack entry's SavedStateHandle. Forgot-password hands
 * a reset flag to sign-in, and payment hands an unlocked category id to search. The receiver reads
 * each result as a StateFlow and clears it once handled. The welcome, sign-in and OTP routes all
 * reach home with popUpTo(0) inclusive, which clears the back stack, so back from home does not
 * return to the auth screens.
 */
package com.lanlera.compose.quiz

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.lanlera.compose.quiz.dashboard.DashboardFullRoute
import com.lanlera.compose.quiz.data.EncryptedPrefsManager
import com.lanlera.compose.quiz.overlay.OverlayManager
import com.lanlera.compose.quiz.search.SearchRoute
import com.lanlera.compose.quiz.signinsignup.ForgotPasswordRoute
import com.lanlera.compose.quiz.signinsignup.OtpVerificationRoute
import com.lanlera.compose.quiz.signinsignup.SignInRoute
import com.lanlera.compose.quiz.signinsignup.SignUpRoute
import com.lanlera.compose.quiz.signinsignup.WelcomeRoute
import com.lanlera.compose.quiz.util.rememberSessionExpiredHandler

/** The app's navigation graph: every route of [Destinations] with its screen. */
@Composable
fun LumioNavHost(
    navController: NavHostController,
    overlayManager: OverlayManager,
    prefs: EncryptedPrefsManager,
    startDestination: String,
) {
    // startDestination comes from the caller, so this graph does not decide whether the app opens
    // on welcome or home.
    NavHost(navController = navController, startDestination = startDestination) {
        // sessionExpired is declared as a Boolean argument defaulting to false, and it is read
        // with the same fallback, so a plain welcome route behaves as a normal start.
        composable(
            Destinations.WELCOME_ROUTE_WITH_ARGS,
            arguments = listOf(navArgument("sessionExpired") { type = NavType.BoolType; defaultValue = false })
        ) { entry ->
            WelcomeRoute(
                sessionExpired = entry.arguments?.getBoolean("sessionExpired") ?: false,
                onNavigateToSignIn = SignInNavigate(navController),
                onNavigateToSignUp = SignUpNavigate(navController),
                onNavigateToHome = { navController.navigate(Destinations.HOME_ROUTE) { popUpTo(0) { inclusive = true } } }
            )
        }
        // The flag lives in this entry's own SavedStateHandle, where forgot-password writes it
        // before popping. It starts as false, so nothing shows on a first visit.
        composable(Destinations.SIGN_IN_ROUTE) { entry ->
            val resetSuccess by entry.savedStateHandle.getStateFlow("reset_password_success", false).collectAsState()
            // onResetSuccessHandled sets the flag back to false, so the message appears once and
            // not again on recomposition or a later return. email is null when the route carries
            // none.
            SignInRoute(
                email = entry.arguments?.getString("email"),
                resetSuccess = resetSuccess,
                onResetSuccessHandled = { entry.savedStateHandle["reset_password_success"] = false },
                onSignInSubmitted = { navController.navigate(Destinations.HOME_ROUTE) { popUpTo(0) { inclusive = true } } },
                onNavigateToOtpVerification = { email -> navController.navigate(Destinations.otpVerificationRoute(email)) },
                onNavigateToForgotPassword = { email -> navController.navigate(Destinations.forgotPasswordRoute(email)) },
                onNavUp = { navController.navigateUp() }
            )
        }
        // A sign-up goes on to OTP verification for the same email instead of straight home.
        composable(Destinations.SIGN_UP_ROUTE) { entry ->
            SignUpRoute(
                email = entry.arguments?.getString("email"),
                onSignUpSubmitted = { email -> navController.navigate(Destinations.otpVerificationRoute(email)) },
                onNavUp = { navController.navigateUp() }
            )
        }
        // A missing email becomes "" here, so the OTP screen always gets a non-null String.
        composable(Destinations.OTP_VERIFICATION_ROUTE) { entry ->
            OtpVerificationRoute(
                email = entry.arguments?.getString("email").orEmpty(),
                onVerificationSuccess = { navController.navigate(Destinations.HOME_ROUTE) { popUpTo(0) { inclusive = true } } },
                onNavUp = { navController.navigateUp() }
            )
        }
        // In onResetSuccess the flag is set before popBackStack. After the pop,
        // previousBackStackEntry would no longer be the sign-in entry that must receive it.
        composable(
            Destinations.FORGOT_PASSWORD_ROUTE,
            arguments = listOf(navArgument("email") { type = NavType.StringType; defaultValue = "" })
        ) { entry ->
            ForgotPasswordRoute(
                email = entry.arguments?.getString("email").orEmpty(),
                onNavUp = { navController.navigateUp() },
                onResetSuccess = {
                    // Back to the sign-in entry below, which shows the reset's success message.
                    navController.previousBackStackEntry?.savedStateHandle?.set("reset_password_success", true)
                    navController.popBackStack()
                }
            )
        }
        // Several routes hand their screen to a content object built with navController and invoke
        // it with this composable's scope and back-stack entry.
        composable(Destinations.SURVEY_RESULTS_ROUTE) { entry ->
            SurveyResultContent(navController).invoke(this, entry)
        }
        // Home is the only route here that also receives prefs and the overlay manager together
        // with the entry.
        composable(Destinations.HOME_ROUTE) { entry ->
            HomeRouteComposable(entry, prefs, navController, overlayManager)
        }
        // unlockedCategoryId is the result the payment screen sets on this entry under
        // NavigationKeys.UNLOCKED_CATEGORY_ID. Handling clears it to null, so one unlock is
        // applied once. The payment route uses launchSingleTop, so repeated taps do not stack a
        // second payment screen on top.
        composable(Destinations.SEARCH_ROUTE) { entry ->
            SearchRoute(
                navController = navController,
                unlockedCategoryId = entry.savedStateHandle
                    .getStateFlow<String?>(NavigationKeys.UNLOCKED_CATEGORY_ID, null).collectAsState().value,
                onCategoryUnlockedHandled = { entry.savedStateHandle[NavigationKeys.UNLOCKED_CATEGORY_ID] = null },
                onCategorySelected = { id -> navController.navigate("category/$id") },
                onPremiumCategorySelected = { id -> navController.navigate("payment/$id") { launchSingleTop = true } },
            )
        }
        // The category screen gets prefs and the overlay manager, which its unlock action uses to
        // show the lock overlay for a topic.
        composable(Destinations.CATEGORY_ROUTE) { entry ->
            CategoryScreenContent(navController, prefs, overlayManager).invoke(this, entry)
        }
        // The payment screen reports success through setUnlockedCategoryResult on the entry below
        // it.
        composable(Destinations.PAYMENT_ROUTE) { entry ->
            PaymentScreenContent(navController).invoke(this, entry)
        }
        // Parent area: settings, and the dashboard whose full panel shares the summary's ViewModel.
        composable(Destinations.SETTINGS_ROUTE) { entry -> SettingsScreenContent(navController)(this, entry) }
        // The summary screen is the back-stack entry the full panel looks up below.
        composable(Destinations.DASHBOARD_SUMMARY_ROUTE) { entry -> DashboardContent(navController)(this, entry) }
        // The lookup is remembered per entry, so it runs once and not on every recomposition.
        composable(Destinations.DASHBOARD_FULL_ROUTE) { entry ->
            val dashboardEntry = remember(entry) {
                // getBackStackEntry throws when the route is not on the back stack, for example
                // when the full panel is reached without the summary. runCatching turns that into
                // null.
                runCatching { navController.getBackStackEntry(Destinations.DASHBOARD_SUMMARY_ROUTE) }.getOrNull()
            }
            // dashboardBackStackEntry may be null, so DashboardFullRoute has to accept a missing
            // summary entry.
            DashboardFullRoute(
                dashboardBackStackEntry = dashboardEntry,
                onBack = DashboardNavigateUp(navController),
                onSessionExpired = rememberSessionExpiredHandler(navController),
            )
        }
        // The profile and account-editing routes follow the same pattern: each builds a content
        // object over navController and invokes it with the scope and entry.
        composable(Destinations.PROFILE_ROUTE) { entry -> ProfileRouteContent(navController)(this, entry) }
        composable(Destinations.EDIT_NAME_ROUTE) { entry -> EditNameContent(navController)(this, entry) }
        composable(Destinations.CHANGE_PASSWORD_ROUTE) { entry -> ChangePasswordContent(navController)(this, entry) }
        composable(Destinations.CHANGE_PIN_ROUTE) { entry -> ChangePinContent(navController)(this, entry) }
    }
}
