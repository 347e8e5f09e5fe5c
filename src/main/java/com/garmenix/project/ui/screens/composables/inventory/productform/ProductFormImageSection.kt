/*
 * Draws the product photo control as a 64 dp rounded tile beside a text button and an optional
 * file name. It keeps no state and only reports taps through onPickImage, so the caller owns
 * picking and must supply the three inputs again. The local preview is checked before the URL, so
 * a locally picked image hides any URL that is still passed in.
 */
package com.garmenix.project.ui.screens.composables.inventory.productform

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

/**
 * Photo tile of the product form: the locally picked image, else the gallery image, else a camera
 * icon. Tapping the tile or the button opens the image source picker.
 */
@Composable
fun ProductFormImageSection(
    selectedImageUrl: String?,
    localImagePreview: ImageBitmap?,
    selectedImageName: String?,
    onPickImage: () -> Unit,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // The tile and the button both call onPickImage, giving two tap targets for the same
        // action.
        Surface(
            onClick = onPickImage,
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.surfaceVariant,
            modifier = Modifier.size(64.dp),
        ) {
            Box(contentAlignment = Alignment.Center) {
                when {
                    // Both image branches crop to fill and clip to the Surface's 12 dp corners, so
                    // a picture of any aspect ratio fills the square.
                    localImagePreview != null -> Image(
                        bitmap = localImagePreview, contentDescription = "Product photo",
                        contentScale = ContentScale.Crop, modifier = Modifier.size(64.dp).clip(RoundedCornerShape(12.dp)),
                    )
                    // Coil loads the URL asynchronously and no placeholder is given, so the tile
                    // shows only its surfaceVariant background until the image arrives.
                    selectedImageUrl != null -> AsyncImage(
                        model = selectedImageUrl, contentDescription = "Product photo",
                        contentScale = ContentScale.Crop, modifier = Modifier.size(64.dp).clip(RoundedCornerShape(12.dp)),
                    )
                    else -> Icon(Icons.Default.AddAPhoto, contentDescription = "Add photo")
                }
            }
        }
        Column {
            TextButton(onClick = onPickImage) {
                // Uses the same either-image test as the tile, so the label reads Change photo
                // whenever the tile shows a picture.
                Text(if (localImagePreview != null || selectedImageUrl != null) "Change photo" else "Add photo")
            }
            // The name line is omitted when selectedImageName is null and does not depend on which
            // image is shown.
            selectedImageName?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
    }
}
