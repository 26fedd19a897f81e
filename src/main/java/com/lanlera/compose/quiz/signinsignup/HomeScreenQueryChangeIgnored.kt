/*
 * Holds a private callback that accepts a query string and discards it.
 */
package com.lanlera.compose.quiz.signinsignup

private val HomeScreenQueryChangeIgnored: (String) -> Unit = {}
