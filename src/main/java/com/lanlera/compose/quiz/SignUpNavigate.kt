/*
 * Same as SignInNavigate but for the sign-up route, which Destinations.signUpRoute builds from the
 * user id.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

internal class SignUpNavigate(
    private val navController: NavHostController
) : (String) -> Unit {
    override fun invoke(userId: String) {
        navController.navigate(Destinations.signUpRoute(userId), SignUpSingleTop)
    }
}
