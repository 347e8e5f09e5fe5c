/*
 * Shows the product thumbnail in the basic-info form. Freshly picked image bytes take priority.
 * Without them it shows the chosen gallery URL, or else the product's stored image, through
 * ProductImagePreview.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.composables.inventory.detailsheet.ProductImagePreview

@Composable
fun BasicInfoImageThumbnail(
    selectedImageBytes: ByteArray?,
    galleryImageUrl: String?,
    product: ProductDomain
) {
    val modifier = Modifier.fillMaxSize()
    if (selectedImageBytes == null) {
        val image = galleryImageUrl ?: product.image
        // The product's pending image path is passed on only while no gallery URL is chosen. A
        // gallery pick therefore replaces both the stored image and the pending one.
        val pendingImagePath = product.pendingImagePath
        ProductImagePreview(
            imagePath = image,
            pendingImagePath = if (galleryImageUrl == null) pendingImagePath else null,
            contentDescription = product.name,
            modifier = modifier
        )
    } else {
        // Picked bytes are cropped to fill the whole box. A 12% alpha tint of the primary colour
        // sits behind the image.
        Box(
            modifier = modifier.background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center
        ) {
            AsyncImage(
                model = selectedImageBytes,
                contentDescription = "Selected image",
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}
