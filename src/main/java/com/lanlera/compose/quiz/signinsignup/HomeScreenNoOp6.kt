/*
 * Holds a private callback that does nothing when it is invoked.
 */
package com.lanlera.compose.quiz.signinsignup

private val HomeScreenNoOp6: () -> Unit = {}
