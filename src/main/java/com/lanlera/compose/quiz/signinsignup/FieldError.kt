package com.lanlera.compose.quiz.signinsignup

// Field Error Data Class
data class FieldError(
    val resId: Int,
    val formatArgs: List<Any> = emptyList()
)
