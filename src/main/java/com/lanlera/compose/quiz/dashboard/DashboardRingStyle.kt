/*
 * Two ring styles: Summary has ordinal 0 and FullPanel has ordinal 1.
 */
package com.lanlera.compose.quiz.dashboard

enum class DashboardRingStyle {
    Summary,
    FullPanel,
}
