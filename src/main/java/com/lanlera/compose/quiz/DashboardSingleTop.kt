/*
 * Stateless options lambda, kept as a single object, that turns on launchSingleTop for dashboard
 * navigation.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavOptionsBuilder

internal object DashboardSingleTop : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.launchSingleTop = true
    }
}
