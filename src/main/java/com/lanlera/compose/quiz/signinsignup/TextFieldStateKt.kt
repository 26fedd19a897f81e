@file:JvmName("TextFieldStateKt")

package com.lanlera.compose.quiz.signinsignup

import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver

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
