/*
 * Shows either a lone search icon button or a fixed-width search field, depending on the caller's
 * expanded flag. The composable keeps no state of its own. Opening and closing are reported
 * through onExpandedChange, and edits through onQueryChange, so the caller must pass both values
 * back in. The close button sends an empty query first and then the collapse, so a reopened field
 * starts blank.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.garmenix.project.ui.theme.FormTokens

/**
 * A search icon that opens into a field of [expandedWidth]. Closing the field clears the query
 * and reports the collapse through [onExpandedChange].
 */
@Composable
fun CollapsibleSearchBarComponent(
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    query: String,
    onQueryChange: (String) -> Unit,
    expandedWidth: Dp,
    modifier: Modifier = Modifier,
    placeholder: String = "Search",
    contentDescription: String = "Search",
) {
    // While collapsed, the caller's modifier goes on the icon button, and the expanded width is
    // not applied.
    if (!expanded) {
        IconButton(onClick = { onExpandedChange(true) }, modifier = modifier) {
            Icon(Icons.Filled.Search, contentDescription = contentDescription)
        }
        // This early return keeps the field out of composition while collapsed, so no part of it
        // is laid out or can take focus.
        return
    }
    // The caller's modifier is applied before the width, so the field's size comes from
    // expandedWidth.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier.width(expandedWidth),
        placeholder = { Text(placeholder, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = contentDescription) },
        trailingIcon = {
            IconButton(onClick = {
                onQueryChange("")
                onExpandedChange(false)
            }) { Icon(Icons.Filled.Close, contentDescription = "Close search") }
        },
        singleLine = true,
        shape = FormTokens.inputShape,
        colors = FormTokens.fieldColors(),
    )
}
