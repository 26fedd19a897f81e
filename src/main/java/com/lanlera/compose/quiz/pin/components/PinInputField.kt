package com.lanlera.compose.quiz.pin.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicSecureTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.TextObfuscationMode
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioSegmentedCells

@Composable
fun PinInputField(
    pinState: TextFieldState,
    isError: Boolean,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    pinLength: Int = 4,
    autoFocus: Boolean = true,
    errorMessage: String? = null
) {
    var passwordVisible by remember { mutableStateOf(false) }
    val obfuscationMode = if (passwordVisible) TextObfuscationMode.Visible else TextObfuscationMode.Hidden
    val focusRequester = remember { FocusRequester() }
    
    val interactionSource = remember { MutableInteractionSource() }
    // Turns the field's focus interactions into state, so the cells redraw as focused even though
    // the real field itself is invisible.
    val isFocused by interactionSource.collectIsFocusedAsState()
    
    if (autoFocus) {
        // Keyed on Unit, this runs once per entry into composition. Focus is requested on first
        // display, not on every recomposition.
        LaunchedEffect(Unit) { 
            focusRequester.requestFocus() 
        }
    }
    
    // Localized accessibility description
    val inputDesc = stringResource(R.string.otp_segmented_input_desc, pinLength)
    // Transparent selection colors, together with the transparent text and cursor below, keep the
    // real field invisible so only the cells are seen.
    val transparentTextSelectionColors = remember { TextSelectionColors(Color.Transparent, Color.Transparent) }
    
    CompositionLocalProvider(LocalTextSelectionColors provides transparentTextSelectionColors) {
        Row(
            modifier = modifier,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // Reject edits beyond pinLength and keep the cursor at the end
            val inputTransformation = remember(pinLength) {
                InputTransformation { 
                    // With pinLength 4 and text "1234", typing "5" gives length 5, so the whole
                    // edit is reverted and the text stays "1234". A paste that would overflow is
                    // dropped entirely rather than cut short.
                    if (this.length > pinLength) {
                        revertAllChanges()
                    }
                    // Pinning the selection to the end stops taps from moving the cursor into the
                    // middle. New digits always append, and backspace removes the last one.
                    selection = TextRange(this.length) 
                }
            }
            
            BasicSecureTextField(
                state = pinState,
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusRequester)
                    .semantics {
                        contentDescription = inputDesc
                        // The error semantics is set only when isError is true and a message is
                        // given. An error with a null message announces no error text.
                        if (isError) {
                            errorMessage?.let { error(it) }
                        }
                    },
                enabled = enabled,
                inputTransformation = inputTransformation,
                textStyle = TextStyle.Default.copy(color = Color.Transparent),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                interactionSource = interactionSource,
                cursorBrush = SolidColor(Color.Transparent),
                decorator = TextFieldDecorator { innerTextField ->
                    Box(contentAlignment = Alignment.Center) {
                        // Text written to pinState from code is not passed through the input
                        // transformation, so take keeps the cells from receiving more than
                        // pinLength characters.
                        val visibleDigits = pinState.text.toString().take(pinLength)
                        
                        LumioSegmentedCells(
                            text = visibleDigits,
                            length = pinLength,
                            isObscured = obfuscationMode == TextObfuscationMode.Hidden,
                            isError = isError,
                            isFocused = isFocused,
                            enabled = enabled
                        )
                        
                        // The inner field is stretched over the cells, so a tap on any cell lands
                        // on the real field and brings up the keyboard.
                        Box(
                            modifier = Modifier.matchParentSize(),
                            contentAlignment = Alignment.TopStart
                        ) {
                            innerTextField()
                        }
                    }
                },
                textObfuscationMode = obfuscationMode
            )
            
            Spacer(modifier = Modifier.width(8.dp))
            IconButton(onClick = { passwordVisible = !passwordVisible }, enabled = enabled) {
                Icon(
                    imageVector = if (passwordVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                    contentDescription = stringResource(if (passwordVisible) R.string.hide_pin else R.string.show_pin)
                )
            }
        }
    }
}
