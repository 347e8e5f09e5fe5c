/*
 * Shows either a single attach button or, once a receipt exists, a row with a thumbnail, the file
 * name, and Replace and Remove buttons. Picking and removing are done by the caller through the
 * two callbacks. A receipt counts as present when either the preview or the file name is set.
 */
package com.garmenix.project.ui.screens.composables.expense

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

/** Attach a receipt photo, or show the attached one with its name and a remove button. */
@Composable
fun ExpenseReceiptPhotoPicker(
    receiptImagePreview: ImageBitmap?,
    receiptFileName: String?,
    onPickReceipt: () -> Unit,
    onRemoveReceipt: () -> Unit,
) {
    // With neither a preview nor a name there is nothing to show, so only the attach button is
    // drawn and the function returns early.
    if (receiptImagePreview == null && receiptFileName == null) {
        OutlinedButton(onClick = onPickReceipt) {
            Icon(Icons.Outlined.Receipt, contentDescription = null)
            Text("  Attach a receipt photo")
        }
        return
    }
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // The thumbnail is drawn only when a bitmap exists, so a name without a bitmap gives a row
        // without an image. The image is cropped to a 48dp rounded square.
        receiptImagePreview?.let {
            Image(
                bitmap = it,
                contentDescription = "Receipt photo",
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(48.dp).clip(RoundedCornerShape(8.dp)),
            )
        }
        // The name takes the remaining width so the two buttons stay at the row's end. It falls
        // back to a generic label when the name is null.
        Text(receiptFileName ?: "Receipt photo", modifier = Modifier.weight(1f))
        // Replace reuses the same pick callback as the attach button. Whether the new pick
        // replaces the old one is up to the caller.
        TextButton(onClick = onPickReceipt) { Text("Replace") }
        TextButton(onClick = onRemoveReceipt) { Text("Remove") }
    }
}
