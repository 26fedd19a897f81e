/*
 * Sets launchSingleTop so navigating to a destination already on top adds no duplicate.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavOptionsBuilder

internal class ChangePasswordOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navOptions: NavOptionsBuilder) {
        navOptions.launchSingleTop = true
    }
}
