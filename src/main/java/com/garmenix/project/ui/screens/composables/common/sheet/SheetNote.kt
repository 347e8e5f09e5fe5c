/*
 * Renders a full-width rounded card with an optional bold title above the body text, plus a close
 * icon at the top end when a dismiss callback is given. The title, the body and the icon tint all
 * use textColor, so the caller's two colours style the whole note.
 */
package com.garmenix.project.ui.screens.composables.common.sheet

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A tinted note inside a sheet, with an optional bold [title]. With [onDismiss] it gets a close
 * button.
 */
@Composable
fun SheetNote(
    text: String,
    containerColor: Color,
    textColor: Color,
    title: String? = null,
    onDismiss: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    Surface(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = containerColor) {
        // Top alignment keeps the close button level with the first line when the text wraps over
        // several lines.
        Row(verticalAlignment = Alignment.Top) {
            // Weight 1 gives the text column all the width left after the optional button, so long
            // text wraps instead of pushing the button out.
            Column(modifier = Modifier.weight(1f).padding(horizontal = 14.dp, vertical = 10.dp)) {
                if (title != null) {
                    Text(title, color = textColor, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
                Text(text, color = textColor, fontSize = 13.sp, lineHeight = 18.sp)
            }
            // With no callback there is no button, and the text column spans the full width.
            if (onDismiss != null) {
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Filled.Close, contentDescription = "Dismiss", tint = textColor, modifier = Modifier.size(18.dp))
                }
            }
        }
    }
}
