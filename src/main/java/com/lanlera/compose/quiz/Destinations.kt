/*
 * Builds the navigation route strings. Constants holding {placeholders} are route patterns. Each
 * builder function puts a URI-encoded email into the same spot, so its result matches the
 * corresponding pattern.
 */
package com.lanlera.compose.quiz

import android.net.Uri

/** Navigation route constants. */
object Destinations {
    fun signUpRoute(email: String): String = "signup/${Uri.encode(email)}"
    fun signInRoute(email: String): String = "signin/${Uri.encode(email)}"

    const val HOME_ROUTE = "home/{email}"
    const val SEARCH_ROUTE = "search"
    const val PROFILE_ROUTE = "profile"
    const val SETTINGS_ROUTE = "settings"
    const val WELCOME_ROUTE = "welcome"
    /**
     * Holds the same string as WELCOME_ROUTE, so both names refer to one destination.
     */
    const val AUTH_ROUTE = WELCOME_ROUTE
    const val WELCOME_ROUTE_WITH_ARGS = "welcome?sessionExpired={sessionExpired}"

    /** Welcome route, optionally flagging that the session has expired. */
    fun welcomeRoute(sessionExpired: Boolean = false): String =
        if (sessionExpired) "welcome?sessionExpired=true" else WELCOME_ROUTE
    fun otpVerificationRoute(email: String): String = "otp_verification/${Uri.encode(email)}"
    /**
     * Unlike the other email routes, this one carries the email as a query parameter rather than a
     * path segment.
     */
    fun forgotPasswordRoute(email: String): String = "forgot_password?email=${Uri.encode(email)}"

    const val SIGN_UP_ROUTE = "signup/{email}"
    const val SIGN_IN_ROUTE = "signin/{email}"
    const val OTP_VERIFICATION_ROUTE = "otp_verification/{email}"
    const val FORGOT_PASSWORD_ROUTE = "forgot_password?email={email}"
    const val CHANGE_PASSWORD_ROUTE = "change_password"
    const val EDIT_NAME_ROUTE = "edit_name"
    const val CHANGE_PIN_ROUTE = "change_pin"
    const val CATEGORY_ROUTE = "category/{id}"

    /** Dashboard summary view. */
    const val DASHBOARD_SUMMARY_ROUTE = "dashboard"

    /** Dashboard full view. */
    const val DASHBOARD_FULL_ROUTE = "dashboard/full"

    /** Survey results. */
    const val SURVEY_RESULTS_ROUTE = "surveyresults"

    /** Payment screen. [categoryId] identifies the selected category. */
    const val PAYMENT_ROUTE = "payment/{categoryId}"
}
