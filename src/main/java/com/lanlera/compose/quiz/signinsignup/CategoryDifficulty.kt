/*
 * Difficulty levels that a Category's difficulty string parses into by name.
 */
package com.lanlera.compose.quiz.signinsignup

enum class CategoryDifficulty {
    BASIC,
    INTERMEDIATE,
    ADVANCED
}
