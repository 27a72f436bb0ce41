/*
 * Builds three focus-aware Compose controls for the TV login screen: a mode toggle button, a
 * labelled text field and a full-width action button. Each keeps its own remembered isFocused
 * flag, which an onFocusChanged modifier updates whenever remote or D-pad navigation moves focus.
 * That flag, together with any selected or enabled input from the caller, picks the fill, border
 * and text colours. Focus always outranks selection, so a focused control looks the same whether
 * or not it is selected. The text field also reports focus changes back to the caller and forwards
 * IME Next and Done actions.
 */
package com.example.cyravio.tv.login

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun TvModeButton(
    text: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // Local focus flag, separate for each button instance; it starts false and only the
    // onFocusChanged modifier below changes it.
    var isFocused by remember { mutableStateOf(false) }
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxHeight()
            .onFocusChanged { isFocused = it.isFocused },
        shape = RoundedCornerShape(11.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = when {
                // Checked in order: focus beats selection, then Transparent is the fallback, so an
                // unselected, unfocused button shows no fill.
                isFocused -> tvOrange
                selected -> tvOrange.copy(alpha = 0.18f)
                else -> Color.Transparent
            }
        ),
        border = BorderStroke(
            width = when {
                // A zero width when neither focused nor selected removes the border completely
                // rather than drawing it transparent.
                isFocused -> 3.dp
                selected -> 1.dp
                else -> 0.dp
            },
            color = when {
                isFocused -> Color.White
                selected -> tvOrange
                else -> Color.Transparent
            }
        )
    ) {
        Text(
            text = text,
            color = when {
                // Text colour follows the same precedence, with tvTextGray only for an idle
                // button.
                isFocused || selected -> Color.White
                else -> tvTextGray
            },
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }
}

@Composable
fun TvTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardType: KeyboardType,
    height: Dp,
    focusRequester: FocusRequester,
    imeAction: ImeAction,
    isPassword: Boolean = false,
    onNext: () -> Unit = {},
    onDone: () -> Unit = {},
    onFocusChanged: (Boolean) -> Unit = {}
) {
    // Drives both the border and the label colour, and guards the focus callback so repeated
    // events with the same value are not passed on.
    var isFocused by remember { mutableStateOf(false) }
    val focusBorder = if (isFocused) tvOrange else tvFieldBorder
    val labelColor = if (isFocused) tvOrangeBright else tvTextGray

    // Outer box owns the rounded background and border, which thickens from 1dp to 2dp on focus.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .background(tvFieldBackground, RoundedCornerShape(9.dp))
            .border(
                width = if (isFocused) 2.dp else 1.dp,
                color = focusBorder,
                shape = RoundedCornerShape(9.dp)
            )
    ) {
        // Label box sits at the top-start corner and paints tvFieldBackground behind the text, 4dp
        // either side.
        Box(
            modifier = Modifier
                .padding(start = 12.dp)
                .background(tvFieldBackground)
                .padding(horizontal = 4.dp)
        ) {
            Text(
                text = label,
                color = labelColor,
                fontSize = 10.sp,
                lineHeight = 10.sp
            )
        }

        // Uses the full field height so CenterStart centres the single-line input vertically,
        // leaving the label above it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .padding(start = 16.dp, end = 16.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .onFocusChanged {
                        // Only report actual focus transitions
                        val focused = it.isFocused
                        // onFocusChanged can fire with an unchanged state; because the flag starts
                        // false, an initial unfocused event is not passed to the caller, and
                        // onFocusChanged(true) runs once per gain of focus.
                        if (isFocused != focused) {
                            isFocused = focused
                            onFocusChanged(focused)
                        }
                    },
                textStyle = TextStyle(
                    color = tvTextWhite,
                    fontSize = 15.sp,
                    lineHeight = 18.sp
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = keyboardType,
                    imeAction = imeAction
                ),
                keyboardActions = KeyboardActions(
                    onDone = { onDone() },
                    onNext = { onNext() }
                ),
                singleLine = true,
                visualTransformation = if (isPassword) {
                    // Masks the typed characters only on screen; value and onValueChange still
                    // carry the plain text.
                    PasswordVisualTransformation()
                } else {
                    VisualTransformation.None
                },
                cursorBrush = SolidColor(tvOrange)
            )
        }
    }
}

@Composable
fun TvActionButton(
    text: String,
    height: Dp,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    selected: Boolean = false,
    icon: @Composable (() -> Unit)? = null,
    onClick: () -> Unit
) {
    // Same local focus tracking as TvModeButton, appended after the caller's modifier.
    var isFocused by remember { mutableStateOf(false) }
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .onFocusChanged { isFocused = it.isFocused },
        enabled = enabled,
        shape = RoundedCornerShape(13.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = when {
                // Focused takes tvOrangeBright, then selected takes tvOrange, else
                // tvFieldBackground; the disabled colours below replace these when enabled is
                // false.
                isFocused -> tvOrangeBright
                selected -> tvOrange
                else -> tvFieldBackground
            },
            disabledContainerColor = Color.White.copy(alpha = 0.08f),
            disabledContentColor = tvTextGray
        ),
        border = BorderStroke(
            width = if (isFocused) 3.dp else 1.dp,
            color = when {
                // Border width is 3dp only on focus and 1dp otherwise, and its colour follows the
                // same focus-then-selection order.
                isFocused -> Color.White
                selected -> tvOrange
                else -> tvFieldBorder
            }
        )
    ) {
        // When icon is null the Spacer is skipped too, so the text stays centred with no gap in
        // front of it.
        if (icon != null) {
            // A fixed 18dp box keeps icons of different sizes aligned, and the 7dp spacer
            // separates the icon from the label in the button's row.
            Box(
                modifier = Modifier.size(18.dp),
                contentAlignment = Alignment.Center
            ) {
                icon()
            }
            Spacer(Modifier.width(7.dp))
        }
        // No colour is set here, so the text takes the button's content colour, which is
        // tvTextGray when disabled.
        Text(
            text = text,
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }
}
