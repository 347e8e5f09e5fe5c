/*
 * Builds the desktop detail panel on top of DesktopCard with zero padding. It adds an optional
 * close-button row above the content and, for edit panels, a vertical scroll around the body
 * column.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Right-hand detail panel of the desktop layouts. A null [onClose] hides the close button; an
 * edit panel ([isEdit]) holds a form and scrolls as a whole.
 */
@Composable
fun DesktopSidePanel(
    onClose: (() -> Unit)?,
    modifier: Modifier = Modifier,
    isEdit: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // With zero card padding, all spacing is left to the content, so lists or tables can run edge
    // to edge.
    DesktopCard(modifier = modifier, padding = 0.dp) {
        if (onClose != null) {
            // The close button gets its own full-width row aligned to the top end, so it sits
            // above the content instead of overlapping it.
            Box(Modifier.fillMaxWidth()) {
                IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopEnd).padding(4.dp)) {
                    Icon(Icons.Filled.Close, contentDescription = "Close")
                }
            }
        }
        // Only edit panels scroll as a whole. Other panels keep a plain column, which leaves room
        // for content that scrolls itself, since a lazy list inside verticalScroll would be
        // measured with unbounded height.
        val body = if (isEdit) Modifier.verticalScroll(rememberScrollState()) else Modifier
        Column(modifier = body, content = content)
    }
}
