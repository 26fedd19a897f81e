package com.lanlera.compose.quiz.overlay

/** FIRST_PASS goes through every question once; REVIEW repeats the ones still unresolved. */
enum class Phase {
    FIRST_PASS,
    REVIEW
}
