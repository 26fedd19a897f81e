/*
 * Sets pin_changed_success to false in the captured entry's savedStateHandle, clearing any prior
 * true value.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavBackStackEntry

internal class ResetPinSuccessFlag(private val entry: NavBackStackEntry): () -> Unit {
    override fun invoke() {
        entry.savedStateHandle["pin_changed_success"] = false
    }
}
