package com.lanlera.compose.quiz.overlay

import com.lanlera.compose.quiz.quiz.Question

/**
 * What the questions screen shows. In review the index and count are positions in the review
 * queue; shouldShowDoneButton is true on its last entry.
 */
data class SurveyScreenData(
    val questionIndex: Int,
    val questionCount: Int,
    val isNextEnabled: Boolean,
    val shouldShowDoneButton: Boolean,
    val surveyQuestion: Question?
)
