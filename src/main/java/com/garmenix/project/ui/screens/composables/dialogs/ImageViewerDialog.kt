/*
 * Opens a dialog with a centred title, the image loaded by Coil and scaled to fit without
 * cropping, and a close button. The title also serves as the image's accessibility description.
 */
package com.garmenix.project.ui.screens.composables.dialogs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil3.compose.AsyncImage

/** Shows one image full size in a dialog, with its title and a close button. */
@Composable
fun ImageViewerDialog(imageUrl: String?, title: String, onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                // Fit keeps the whole picture visible. The width fills the dialog, and the height
                // is capped at 560dp so a tall image shrinks instead of pushing the close button
                // down; a null URL is passed to Coil unchanged.
                AsyncImage(
                    model = imageUrl,
                    contentDescription = title,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxWidth().heightIn(max = 560.dp).padding(vertical = 12.dp),
                )
                TextButton(onClick = onDismiss) { Text("Close") }
            }
        }
    }
}
