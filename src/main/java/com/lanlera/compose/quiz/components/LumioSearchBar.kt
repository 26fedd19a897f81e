/*
 * Wraps an OutlinedTextField as the app's search bar in one of two modes: a read-only field that
 * acts as a button, or an editable query field. Taps are observed through the field's own
 * interaction source rather than a click modifier. The clear icon and the keyboard's search action
 * are wired only when the caller supplies their callbacks.
 */
package com.lanlera.compose.quiz.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction

/**
 * The app's search field. With [readOnly] it only reports taps through [onClick]; otherwise it
 * edits [query], shows a clear button while there is text and [onClear] is given, and calls
 * [onSearch] from the keyboard's search key.
 */
@Composable
fun LumioSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    readOnly: Boolean = false,
    onClick: (() -> Unit)? = null,
    focusRequester: FocusRequester? = null,
    onClear: (() -> Unit)? = null,
    onSearch: (() -> Unit)? = null,
) {
    // This remembered source is passed to the text field, so its press interactions arrive here
    // and survive recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    // The collector below starts once, so it must read onClick through this state to call the
    // newest lambda rather than the one from the first composition.
    val currentOnClick by rememberUpdatedState(onClick)
    // Keyed on the remembered source, the effect starts once per entering composition. Any
    // released press calls onClick, whether or not the field is readOnly.
    LaunchedEffect(interactionSource) {
        // Only Release counts, so a press that is cancelled, for example by scrolling away, does
        // not call onClick.
        interactionSource.interactions.collect { interaction ->
            if (interaction is PressInteraction.Release) currentOnClick?.invoke()
        }
    }
    val iconTint = MaterialTheme.colorScheme.onSurfaceVariant
    // A non-null focusRequester is chained after the caller's modifier, so the caller can move
    // focus into the field; null adds nothing.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier
            .fillMaxWidth()
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier),
        readOnly = readOnly,
        placeholder = { Text(placeholder) },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null, tint = iconTint) },
        trailingIcon = if (onClear != null && query.isNotEmpty()) {
            { IconButton(onClick = onClear, content = ComposableSingletons.LumioSearchBarKt.clearIcon) }
        } else {
            // The trailing slot is left empty when onClear is null or the query is empty. With ""
            // no clear button shows; with "ab" and an onClear it does.
            null
        },
        singleLine = true,
        shape = MaterialTheme.shapes.large,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSearch?.invoke() }),
        interactionSource = interactionSource,
    )
}
