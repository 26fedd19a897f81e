package com.lanlera.compose.quiz.overlay

/** [type] is the value of Question.type that the backend sends. */
enum class QuestionType(val type: String) {
    SINGLE_CHOICE("SINGLE_CHOICE"),
    MULTIPLE_CHOICE("MULTIPLE_CHOICE")
}
