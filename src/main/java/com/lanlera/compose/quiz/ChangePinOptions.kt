/*
 * Marks navigation single-top, so reaching an already-top destination adds no second copy.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavOptionsBuilder

internal class ChangePinOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navOptions: NavOptionsBuilder) {
        navOptions.launchSingleTop = true
    }
}
