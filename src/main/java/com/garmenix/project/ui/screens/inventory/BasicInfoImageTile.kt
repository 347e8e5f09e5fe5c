/*
 * Shows a product's image as a tappable square tile with a caption under it, and forwards every
 * tap on the tile to onImageClick. The tile's look depends on two derived flags. hasNewImage is
 * set when a freshly picked byte array or a gallery URL is supplied, and it drives the thicker
 * primary-coloured border, the "New" badge and the caption's colour and weight. hasImage also
 * counts the product's saved or pending image, and it chooses between the edit and add-photo
 * icons.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

@Composable
fun BasicInfoImageTile(
    product: ProductDomain,
    selectedImageBytes: ByteArray?,
    galleryImageUrl: String?,
    onImageClick: () -> Unit
) {
    val hasNewImage = selectedImageBytes != null || galleryImageUrl != null
    // A blank saved image string counts as no image. For example, image "" with a null
    // pendingImagePath and no new picks gives false, which shows the AddAPhoto icon and the
    // caption "Add a photo".
    val hasImage = hasNewImage || !product.image.isNullOrBlank() || product.pendingImagePath != null
    // Holds the theme's primary colour, which is reused for the border, the badge, the icon circle
    // and the caption.
    val awsOrange = MaterialTheme.colorScheme.primary

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The whole 112dp surface is the click target. Its border is 2dp in the primary colour for
        // a new image, and otherwise 1dp in the outline colour at 40% alpha.
        Surface(
            onClick = onImageClick,
            modifier = Modifier.size(112.dp),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surfaceContainerLow,
            border = BorderStroke(
                width = if (hasNewImage) 2.dp else 1.dp,
                color = if (hasNewImage) awsOrange else MaterialTheme.colorScheme.outline.copy(alpha = 0.4f)
            )
        ) {
            Box {
                // The thumbnail is placed first because later Box children draw on top of earlier
                // ones, so the badge and the icon stay visible over it.
                BasicInfoImageThumbnail(
                    selectedImageBytes = selectedImageBytes,
                    galleryImageUrl = galleryImageUrl,
                    product = product
                )

                if (hasNewImage) {
                    Text(
                        text = "New",
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(6.dp)
                            .background(
                                color = awsOrange,
                                shape = RoundedCornerShape(6.dp)
                            )
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.SemiBold
                    )
                }

                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(6.dp)
                        .size(28.dp)
                        .background(awsOrange, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = if (hasImage) Icons.Default.Edit else Icons.Default.AddAPhoto,
                        contentDescription = null,
                        modifier = Modifier.size(15.dp),
                        tint = MaterialTheme.colorScheme.onPrimary
                    )
                }
            }
        }

        // The branches are checked in order. Selected bytes win over a gallery URL when both are
        // set, so the caption reads "New photo". "Tap to change" is only reached when neither new
        // source is present, so it reflects a saved or pending image.
        Text(
            text = when {
                selectedImageBytes != null -> "New photo"
                galleryImageUrl != null -> "Existing photo"
                hasImage -> "Tap to change"
                else -> "Add a photo"
            },
            style = MaterialTheme.typography.labelSmall,
            color = if (hasNewImage) awsOrange else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = if (hasNewImage) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}
