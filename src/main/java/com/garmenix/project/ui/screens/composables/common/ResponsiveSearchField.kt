package com.garmenix.project.ui.screens.composables.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Collapsible search field that renders one widget but adapts its footprint + collapsed label to the width: the wide layout stays fully expanded and the narrow layout stays compact. */
@Composable
fun ResponsiveSearchField(
    isWide: Boolean,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    query: String,
    onQueryChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    compactPlaceholder: String = placeholder,
) {
    if (isWide) {
        // Expanded is forced true and collapse requests are dropped, so the caller's expanded flag
        // and onExpandedChange have no effect when wide.
        CollapsibleSearchBarComponent(
            expanded = true,
            onExpandedChange = {},
            query = query,
            onQueryChange = onQueryChange,
            expandedWidth = 360.dp,
            modifier = modifier,
            placeholder = placeholder,
            contentDescription = "Search",
        )
    } else {
        // The caller controls expansion here; compactPlaceholder falls back to placeholder when
        // not given.
        CollapsibleSearchBarComponent(
            expanded = expanded,
            onExpandedChange = onExpandedChange,
            query = query,
            onQueryChange = onQueryChange,
            expandedWidth = 220.dp,
            modifier = modifier,
            placeholder = compactPlaceholder,
            contentDescription = "Search",
        )
    }
}
