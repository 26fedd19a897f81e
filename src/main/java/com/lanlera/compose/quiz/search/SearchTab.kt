/*
 * Lists three search tabs: ALL, TOPICS and CATEGORIES.
 */
package com.lanlera.compose.quiz.search

enum class SearchTab {
    ALL,
    TOPICS,
    CATEGORIES,
}
