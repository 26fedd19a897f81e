package com.lanlera.compose.quiz.signinsignup

/** Content type of an in-progress row: always null. */
private val HomeScreenInProgressNoKey: (Any?) -> Nothing? = { null }
