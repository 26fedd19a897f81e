/*
 * Options lambda for SignUpNavigate that sets launchSingleTop, so no duplicate sign-up entry is
 * stacked on top.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavOptionsBuilder

internal object SignUpSingleTop : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.launchSingleTop = true
    }
}
