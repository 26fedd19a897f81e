/*
 * Builds the outlined text fields of the account forms on top of TextFieldState objects, which
 * hold the text, validity, error and the showErrors switch. Each field writes every edit straight
 * into its state and passes every focus change to onFocusChange. It also calls enableShowErrors
 * whenever a focus event reports the field as unfocused. The red outline follows showErrors(), and
 * a null error adds no supporting text. FieldError.text spreads formatArgs into stringResource's
 * vararg: a resId with one %d placeholder and formatArgs [8] gives the text with 8 filled in.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.layout.fillMaxWidth
import com.lanlera.compose.quiz.R

/** The text of a field error, formatted with its arguments. */
@Composable
internal fun FieldError.text(): String = stringResource(resId, *formatArgs.toTypedArray())

/** The e-mail field; its error shows once the field has lost focus after being focused. */
@Composable
fun Email(
    emailState: TextFieldState = remember { EmailState() },
    modifier: Modifier = Modifier,
    imeAction: ImeAction = ImeAction.Next,
    onImeAction: () -> Unit = {}
) {
    // onAny sends every IME action to onImeAction, so imeAction only chooses which key the
    // keyboard shows, such as Next or Done.
    OutlinedTextField(
        value = emailState.text,
        onValueChange = { emailState.text = it },
        label = { Text(stringResource(R.string.email)) },
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { focusState ->
                emailState.onFocusChange(focusState.isFocused)
                // enableShowErrors runs after onFocusChange has received the same unfocused value.
                if (!focusState.isFocused) emailState.enableShowErrors()
            },
        isError = emailState.showErrors(),
        supportingText = emailState.error?.let { error -> { Text(error.text()) } },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = imeAction),
        keyboardActions = KeyboardActions(onAny = { onImeAction() })
    )
}

/** A password field with a show / hide toggle; [onImeAction] runs on the keyboard action. */
@Composable
fun Password(
    label: String,
    passwordState: TextFieldState,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    imeAction: ImeAction = ImeAction.Done,
    onImeAction: () -> Unit = {}
) {
    // Visibility is per field, survives recreation and starts hidden.
    var visible by rememberSaveable { mutableStateOf(false) }
    // PasswordVisualTransformation only masks what is displayed; passwordState.text still holds
    // the plain text typed.
    OutlinedTextField(
        value = passwordState.text,
        onValueChange = { passwordState.text = it },
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { focusState ->
                passwordState.onFocusChange(focusState.isFocused)
                // The same focus handling as Email: the state hears every change, and an unfocused
                // report enables error display.
                if (!focusState.isFocused) passwordState.enableShowErrors()
            },
        trailingIcon = {
            IconButton(onClick = { visible = !visible }) {
                // The icon shows the current state, and the description names what a tap will do:
                // hide while visible, show while hidden.
                Icon(
                    if (visible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                    contentDescription = stringResource(if (visible) R.string.hide_password else R.string.show_password)
                )
            }
        },
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        isError = passwordState.showErrors(),
        supportingText = passwordState.error?.let { error -> { Text(error.text()) } },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = imeAction),
        keyboardActions = KeyboardActions(onAny = { onImeAction() })
    )
}

/** The display-name field. */
@Composable
fun Name(
    nameState: TextFieldState = remember { NameState() },
    nameImeAction: ImeAction = ImeAction.Next,
    onNameImeAction: () -> Unit = {}
) {
    // Unlike Email and Password this field takes no modifier, always fills the width, and uses the
    // default keyboard type.
    OutlinedTextField(
        value = nameState.text,
        onValueChange = { nameState.text = it },
        label = { Text(stringResource(R.string.name)) },
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { focusState ->
                nameState.onFocusChange(focusState.isFocused)
                // The same focus handling as the other fields, so the name state decides for
                // itself when its error is shown.
                if (!focusState.isFocused) nameState.enableShowErrors()
            },
        isError = nameState.showErrors(),
        supportingText = nameState.error?.let { error -> { Text(error.text()) } },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = nameImeAction),
        keyboardActions = KeyboardActions(onAny = { onNameImeAction() })
    )
}
