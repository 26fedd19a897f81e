/*
 * Callback that takes a user id, builds the sign-in route from it with Destinations.signInRoute,
 * and navigates there single-top.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavHostController

internal class SignInNavigate(
    private val navController: NavHostController
) : (String) -> Unit {
    override fun invoke(userId: String) {
        navController.navigate(Destinations.signInRoute(userId), SignInSingleTop)
    }
}
