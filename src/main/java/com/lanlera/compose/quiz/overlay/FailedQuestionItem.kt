/*
 * Pairs a Question with the index it is displayed under.
 */
package com.lanlera.compose.quiz.overlay

import com.lanlera.compose.quiz.quiz.Question

data class FailedQuestionItem(
    val displayIndex: Int,
    val question: Question
)
