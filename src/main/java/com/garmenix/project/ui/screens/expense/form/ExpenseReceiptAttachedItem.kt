/*
 * Renders the attached receipt as a card: a 48 dp cropped thumbnail loaded by Coil, a single-line
 * title and subtitle, and optional Replace and Remove buttons. [receipt] is typed Any, and
 * AsyncImage resolves it by its own rules, so anything Coil can load works here. The card holds no
 * state, and its buttons only call back to the caller.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * The attached receipt: a thumbnail of [receipt] (picked bytes or a stored image address), its
 * [title] and [subtitle]. Replace and Remove show only when their callbacks are given.
 */
@Composable
fun ExpenseReceiptAttachedItem(
    receipt: Any,
    title: String,
    subtitle: String,
    onReplace: (() -> Unit)?,
    onRemove: (() -> Unit)?,
) {
    val colors = oraSemanticColors()
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        Row(
            modifier = Modifier.padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The model goes to AsyncImage unchanged, so picked bytes and a stored address need no
            // branching here.
            AsyncImage(
                model = receipt,
                contentDescription = "Receipt photo",
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(48.dp).clip(RoundedCornerShape(8.dp)),
            )
            // weight(1f) gives the text the space between the thumbnail and the buttons, so the
            // buttons stay at the end.
            Column(modifier = Modifier.weight(1f)) {
                // maxLines = 1 with no overflow setting cuts a long title at the edge rather than
                // showing an ellipsis.
                Text(title, color = colors.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                Text(subtitle, color = colors.muted, fontSize = 12.sp, maxLines = 1)
            }
            // A null callback removes its button entirely; for example, passing null for both
            // leaves a read-only card.
            if (onReplace != null) TextButton(onClick = onReplace) { Text("Replace") }
            if (onRemove != null) TextButton(onClick = onRemove) { Text("Remove") }
        }
    }
}
