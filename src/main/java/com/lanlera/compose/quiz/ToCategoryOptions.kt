/*
 * Removes payment/{categoryId} and everything above it, then navigates single-top, so back skips
 * payment.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavOptionsBuilder

internal class ToCategoryOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.popUpTo("payment/{categoryId}", PopUpToInclusive())
        options.launchSingleTop = true
    }
}
