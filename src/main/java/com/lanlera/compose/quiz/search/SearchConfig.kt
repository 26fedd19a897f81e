/*
 * Shared paging constants for search: page sizes and starting page number.
 */
package com.lanlera.compose.quiz.search

object SearchConfig {
    const val DEFAULT_PAGE_SIZE = 10
    const val PREVIEW_PAGE_SIZE = 5
    const val DEFAULT_PAGE = 1
}
