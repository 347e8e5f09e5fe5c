/*
 * Wraps OutlinedTextField as a search box. It has a fixed search icon, a caller-chosen shape and
 * an optional fixed height, plus a clear button that appears only while the field holds text. The
 * text lives with the caller, and clearing is sent as an empty value through onValueChange.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import com.garmenix.project.ui.theme.FormTokens

/** Single-line search field with a search icon and a clear button while it holds text. */
@Composable
fun SearchFieldComponent(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "Search",
    shape: Shape = FormTokens.inputShape,
    height: Dp? = null,
) {
    // A null height leaves the field at its default size. A given height is chained after the
    // caller's modifier.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = if (height != null) modifier.height(height) else modifier,
        placeholder = { Text(placeholder) },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
        trailingIcon = if (value.isNotEmpty()) {
            { IconButton(onClick = { onValueChange("") }) { Icon(Icons.Filled.Close, contentDescription = "Clear") } }
        } else {
            // No trailing icon is shown while the field is empty, so the clear button appears only
            // when there is text to remove.
            null
        },
        singleLine = true,
        shape = shape,
        colors = FormTokens.fieldColors(),
    )
}
