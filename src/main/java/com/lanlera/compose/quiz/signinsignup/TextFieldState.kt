package com.lanlera.compose.quiz.signinsignup

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.setValue

/** A [TextField]'s state: its text field, focus state and its validity */
open class TextFieldState(
    private val validator: (String) -> Boolean = { true },
    private val errorFor: (String) -> FieldError? = { null },
) {
  var text by mutableStateOf("")
  var isFocusedDirty by mutableStateOf(false) // Whether the field has ever been focused.
  var isFocused by mutableStateOf(false) // Whether the field is focused.
  private var displayErrors by mutableStateOf(false) // Whether errors shall be displayed.

  open val isValid: Boolean
    get() = validator(text)

  // Losing focus never clears isFocusedDirty; it stays set once focused.
  fun onFocusChange(focused: Boolean) {
    isFocused = focused
    if (focused) {
      isFocusedDirty = true
    }
  }

  /** Enables the error display once the field has been focused at least once. */
  fun enableShowErrors() {
    // Errors stay hidden for a field never focused, so untouched forms show none.
    if (isFocusedDirty) {
      displayErrors = true
    }
  }

  /** Indicator to show error messages or not */
  fun showErrors() = !isValid && displayErrors

  // Null while errors are hidden or the text is valid, whatever errorFor returns.
  open val error: FieldError?
    get() = if (showErrors()) errorFor(text) else null
}

/**
 * Restore fills the passed state instead of making a new one; isFocused and displayErrors are not
 * saved.
 */
fun textFieldStateSaver(state: TextFieldState): Saver<TextFieldState, Any> = listSaver(
  save = {
      listOf(
        it.text,
        it.isFocusedDirty,
      )
  },
  restore = {
    state.apply {
      text = it[0] as String
      isFocusedDirty = it[1] as Boolean
    }
  },
)
