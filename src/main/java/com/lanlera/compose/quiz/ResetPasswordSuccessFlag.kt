/*
 * Writes false under password_changed_success in this entry's savedStateHandle, clearing any
 * earlier true value.
 */
package com.lanlera.compose.quiz

import androidx.navigation.NavBackStackEntry

internal class ResetPasswordSuccessFlag(private val entry: NavBackStackEntry): () -> Unit {
    override fun invoke() {
        entry.savedStateHandle["password_changed_success"] = false
    }
}
