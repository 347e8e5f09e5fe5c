/*
 * Draws a labeled single-line input for a payment sheet as a rounded, bordered card, with an
 * optional prefix, a placeholder and a message line underneath. The caller owns the text: the
 * field shows `value` and passes each edit to `onValueChange`, keeping no text state of its own.
 * Only focus is remembered locally. The field's focus callback updates it, and it sets the
 * border's width and color. An error message takes over both the border color and the line below.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

@Composable
fun PaymentTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    colors: OraSemanticColors,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Done,
    onIme: () -> Unit = {},
    focusRequester: FocusRequester? = null,
    prefix: String? = null,
    big: Boolean = false,
    error: String? = null,
    hint: String? = null,
    enabled: Boolean = true,
    monospace: Boolean = true,
) {
    // A null family leaves the text styles on the platform default font.
    val mono = if (monospace) oraMonoFontFamily() else null
    // Starts false and is updated only by the field's onFocusChanged callback, so the first frame
    // always shows the unfocused border.
    var focused by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        SheetSectionLabel(label, colors)
        // The border grows from 1dp to 1.5dp when the field is focused or has an error.
        val borderWidth = if (focused || error != null) 1.5.dp else 1.dp
        // Branch order matters here. An error outranks focus, so a focused field with an error
        // still shows the negative color instead of the cash color.
        val borderColor = when {
            error != null -> colors.negative
            focused -> colors.cash
            else -> colors.cardBorder
        }
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(if (big) 56.dp else 50.dp),
            shape = RoundedCornerShape(14.dp),
            color = colors.card,
            border = BorderStroke(borderWidth, borderColor),
        ) {
            // The placeholder and the typed text share this size so they sit in the same place.
            // The prefix ignores `big` and stays at 15sp.
            val textSize = if (big) 22.sp else 15.sp
            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (prefix != null) {
                    Text(prefix, color = colors.muted, fontSize = 15.sp, fontFamily = mono)
                }
                // weight(1f) gives the input all the row width left after the prefix. The Box
                // stacks the placeholder and the input at the same start position.
                Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                    // The placeholder is drawn only while the value is empty, so it vanishes once
                    // the first character is entered.
                    if (value.isEmpty()) {
                        Text(placeholder, color = colors.caption, fontSize = textSize, fontFamily = mono)
                    }
                    // Both Done and Next call `onIme`, so the caller's handler runs for either of
                    // those `imeAction` values. Other actions, such as Search or Go, never call
                    // it.
                    BasicTextField(
                        value = value,
                        onValueChange = onValueChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(
                                if (focusRequester != null) {
                                    Modifier.focusRequester(focusRequester)
                                } else {
                                    // An empty Modifier leaves the chain as it is when no focus
                                    // requester is given.
                                    Modifier
                                },
                            )
                            .onFocusChanged { fs -> focused = fs.isFocused }
                            .semantics { contentDescription = label },
                        enabled = enabled,
                        textStyle = TextStyle(color = colors.text, fontSize = textSize, fontFamily = mono),
                        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
                        keyboardActions = KeyboardActions(
                            onDone = { onIme() },
                            onNext = { onIme() },
                        ),
                        singleLine = true,
                        cursorBrush = SolidColor(colors.accent),
                    )
                }
            }
        }
        // The hint shows only when there is no error, so at most one message line appears.
        if (error != null) {
            Text(error, color = colors.negative, fontSize = 12.sp)
        } else if (hint != null) {
            Text(hint, color = colors.muted, fontSize = 12.sp, lineHeight = 16.sp)
        }
    }
}
