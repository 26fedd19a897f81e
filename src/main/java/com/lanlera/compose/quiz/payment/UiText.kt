package com.lanlera.compose.quiz.payment

import android.content.Context

/** A message for the UI: a string resource, or a text that came as it is (e.g. from the server). */
sealed class UiText {
    data class StringResource(val resId: Int) : UiText()
    data class DynamicString(val value: String) : UiText()

    fun asString(context: Context): String = when (this) {
        is StringResource -> context.getString(resId)
        is DynamicString -> value
    }
}
