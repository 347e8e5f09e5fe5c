/*
 * Presents a dialog with a grid of remote images, each loaded by Coil and cropped to a square,
 * plus buttons to add a picture or to close. Tapping an image only reports its URL through
 * onImageSelected; nothing here closes the dialog, so it stays open until the caller stops showing
 * it. The current choice is marked by comparing each URL with currentSelectedUrl.
 */
package com.garmenix.project.ui.screens.composables.dialogs

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil3.compose.AsyncImage

/** Picks a product picture among the ones already uploaded, or starts adding a new one. */
@Composable
fun ImageGalleryDialog(
    imageUrls: List<String>,
    currentSelectedUrl: String?,
    onImageSelected: (String) -> Unit,
    onDismiss: () -> Unit,
    onAddNewImage: () -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("Choose a picture", style = MaterialTheme.typography.titleMedium)
                // An empty list adds this message but still draws the empty grid, so the add and
                // close buttons keep their place.
                if (imageUrls.isEmpty()) {
                    Text("No pictures uploaded yet.", style = MaterialTheme.typography.bodyMedium)
                }
                // Adaptive 96dp fits as many columns of at least 96dp as the width allows.
                // Example: 280dp of width gives two columns, since three would need 3 × 96 + 2 × 8
                // = 304dp. The 420dp height cap makes the grid scroll inside the dialog instead of
                // growing it.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(96.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.heightIn(max = 420.dp),
                ) {
                    // Selection is plain string equality: a null currentSelectedUrl marks no tile,
                    // and a URL listed twice is marked twice. The chosen tile gets a 3dp primary
                    // border and the others a 1dp light grey one.
                    items(imageUrls) { url ->
                        Surface(
                            onClick = { onImageSelected(url) },
                            shape = RoundedCornerShape(12.dp),
                            border = BorderStroke(
                                width = if (url == currentSelectedUrl) 3.dp else 1.dp,
                                color = if (url == currentSelectedUrl) MaterialTheme.colorScheme.primary else Color.LightGray,
                            ),
                        ) {
                            AsyncImage(
                                model = url,
                                contentDescription = null,
                                contentScale = ContentScale.Crop,
                                modifier = Modifier.aspectRatio(1f),
                            )
                        }
                    }
                }
                OutlinedButton(onClick = onAddNewImage) { Text("Add a new picture") }
                TextButton(onClick = onDismiss) { Text("Close") }
            }
        }
    }
}
