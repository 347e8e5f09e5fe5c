/*
 * Wraps OutlinedTextField with the app's shape and colours. It adds a few conveniences to the
 * parameters: an optional decorative icon, a single supporting line below the field, an optional
 * focus requester, and a capitalization shorthand.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.KeyboardCapitalization
import com.garmenix.project.ui.theme.FormTokens

/**
 * The app's single-line form field, as wide as its parent (callers in forms pass no width). [errorMessage] marks the field as wrong and shows below it in
 * place of [supportingText]; a [capitalization] other than None overrides the one in [keyboardOptions].
 */
@Composable
fun OraTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    errorMessage: String? = null,
    supportingText: String? = null,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    focusRequester: FocusRequester? = null,
) {
    // The error takes precedence over the hint. With both set, only errorMessage shows; with
    // neither set, no supporting slot is drawn.
    val below = errorMessage ?: supportingText
    // fillMaxWidth is chained after the caller's modifier. The focusRequester is attached only
    // when one is given, so fields without one add no focus modifier.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth().let { if (focusRequester != null) it.focusRequester(focusRequester) else it },
        label = { Text(label) },
        leadingIcon = leadingIcon?.let { icon -> { Icon(icon, contentDescription = null) } },
        isError = errorMessage != null,
        supportingText = below?.let { text -> { Text(text) } },
        singleLine = true,
        keyboardOptions = if (capitalization != KeyboardCapitalization.None) {
            // copy keeps every other keyboard option the caller passed and replaces only the
            // capitalization. For example, Words combined with options that set imeAction Next
            // yields Next plus Words.
            keyboardOptions.copy(capitalization = capitalization)
        } else {
            // With None, the capitalization inside keyboardOptions is used as given, so callers
            // can still set it there.
            keyboardOptions
        },
        keyboardActions = keyboardActions,
        shape = FormTokens.inputShape,
        colors = FormTokens.fieldColors(),
    )
}
