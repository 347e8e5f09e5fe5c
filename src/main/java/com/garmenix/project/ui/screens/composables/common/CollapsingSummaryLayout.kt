/*
 * Pairs a lazy list with a summary block that slides in above it once the list has scrolled past a
 * chosen item. The caller owns the LazyListState, which drives both the list and the collapsed
 * flag. The summary sits outside the list, so it stays fixed while the items scroll.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A list whose compact [summary] pins above it once the item at [collapseAfterIndex] has scrolled
 * out of view, so the figures that item shows stay visible.
 */
@Composable
fun CollapsingSummaryLayout(
    collapseAfterIndex: Int,
    listState: LazyListState,
    summary: @Composable ColumnScope.() -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    content: LazyListScope.() -> Unit,
) {
    // derivedStateOf recomposes only when the comparison flips, not on every scroll offset. Keying
    // remember on both inputs rebuilds the derived state if either one changes. The comparison is
    // strictly greater than: with collapseAfterIndex 2, the summary shows only once item 3 or
    // later is the first visible item, that is, once item 2 has fully left the top.
    val collapsed by remember(listState, collapseAfterIndex) {
        derivedStateOf { listState.firstVisibleItemIndex > collapseAfterIndex }
    }
    Column(modifier = modifier) {
        AnimatedVisibility(visible = collapsed) {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), content = summary)
        }
        // The list takes the space below the summary, so showing the summary shortens the list's
        // viewport rather than covering it.
        LazyColumn(state = listState, contentPadding = contentPadding, content = content)
    }
}
