/*
 * Enables launchSingleTop so a repeated navigation does not stack a duplicate entry.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavOptionsBuilder

internal class EditNameOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navOptions: NavOptionsBuilder) {
        navOptions.launchSingleTop = true
    }
}
