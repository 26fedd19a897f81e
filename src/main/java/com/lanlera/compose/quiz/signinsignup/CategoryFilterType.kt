/*
 * Ties each category filter tab to an optional type value and maps a tab index back to its filter.
 */
package com.lanlera.compose.quiz.signinsignup

enum class CategoryFilterType(val value: String?, val tabIndex: Int) {
    ALL(null, 0),
    PREMIUM("PREMIUM", 1),
    FAVORITES("FAVORITES", 2);

    companion object {
        fun fromTabIndex(index: Int): CategoryFilterType {
            // Any index without a matching entry, such as -1 or 3, falls back to ALL.
            return entries.find { it.tabIndex == index } ?: ALL
        }
    }
}
