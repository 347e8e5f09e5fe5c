/*
 * Wraps an outlined field that has a fixed +254 prefix. Every edit passes through
 * kenyanMobileLocalDigits before the caller sees it. Both the Next and Done keyboard actions map
 * to one optional callback. The compact form drops the label and the leading phone icon but keeps
 * the prefix and the placeholder.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.garmenix.project.domain.utils.kenyanMobileLocalDigits
import com.garmenix.project.ui.theme.FormTokens

/**
 * Phone field for Kenyan mobiles: a fixed +254 prefix and the local set-number after it. Every
 * edit is reduced to local digits (no leading 0, at most 9) before it reaches [onValueChange].
 */
@Composable
fun KenyanPhoneField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    errorMessage: String? = null,
    compact: Boolean = false,
    imeAction: ImeAction = ImeAction.Next,
    onImeAction: (() -> Unit)? = null,
) {
    // Next and Done share this lambda, so whichever imeAction is set, pressing that key runs
    // onImeAction. Supplying these handlers replaces the default keyboard action, so a null
    // callback makes the key do nothing here.
    val action = { onImeAction?.invoke(); Unit }
    // The field shows value exactly as given, while edits reach the caller only in normalized
    // form; raw keystrokes are never reported. An errorMessage both switches on the error styling
    // and fills the supporting text. Null leaves both off.
    OutlinedTextField(
        value = value,
        onValueChange = { onValueChange(kenyanMobileLocalDigits(it)) },
        modifier = modifier,
        label = if (compact) null else ({ Text("Phone number") }),
        placeholder = { Text("712 345 678") },
        leadingIcon = if (compact) null else ({ Icon(Icons.Filled.Phone, contentDescription = null) }),
        prefix = { Text("+254 ") },
        isError = errorMessage != null,
        supportingText = errorMessage?.let { text -> { Text(text) } },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = imeAction),
        keyboardActions = KeyboardActions(onNext = { action() }, onDone = { action() }),
        shape = FormTokens.inputShape,
        colors = FormTokens.fieldColors(),
    )
}
