/*
 * Shows the search row of the phone screens: a back arrow that calls onClose, and a
 * SearchFieldComponent that fills the remaining width. The query text is held by the caller and
 * passed straight through.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Phone top bar in search mode: the field takes the title's place and back closes the search. */
@Composable
fun MoneySearchTopBar(
    query: String,
    onQueryChange: (String) -> Unit,
    placeholder: String,
    onClose: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The arrow only reports onClose; clearing the query is left to the caller.
        IconButton(onClick = onClose) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Close search")
        }
        // weight(1f) gives the field all the width left after the arrow, keeping 8dp free at the
        // end.
        SearchFieldComponent(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.weight(1f).padding(end = 8.dp),
            placeholder = placeholder,
        )
    }
}
