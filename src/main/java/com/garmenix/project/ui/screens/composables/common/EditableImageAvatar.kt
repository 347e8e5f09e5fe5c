/*
 * Draws an avatar that the user can edit, with two tap targets that open one shared image-source
 * launcher: the clipped avatar itself and a round badge at its bottom-end corner. The launcher is
 * rebuilt from whether an image is present, so its title and the optional remove entry follow
 * `imageUrl`. Picked image bytes go to `onPick`, and removal goes through `onRemove` via
 * `removePhotoOption`. While `isUploading`, both targets are disabled and a scrim with a spinner
 * covers the avatar.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.camera.rememberImageSourceLauncher
import com.garmenix.project.ui.screens.composables.common.camera.removePhotoOption

/**
 * An [ImageAvatar] the user can change in place: tap the avatar (or the small
 * corner badge) to add or replace the image through the image-source sheet, which
 * also offers removing it when one is set. A progress overlay shows while [isUploading].
 *
 * @param circle Passed to [ImageAvatar] and [imageAvatarShape]; true for a round avatar.
 */
@Composable
fun EditableImageAvatar(
    name: String,
    imageUrl: String?,
    isUploading: Boolean,
    onPick: (ByteArray) -> Unit,
    onRemove: () -> Unit,
    imageLabel: String,
    size: Dp = 52.dp,
    circle: Boolean = false
) {
    // A null, empty or whitespace-only URL counts as no image, which gives "Add" wording, the
    // add-photo icon and no remove entry.
    val hasImage = !imageUrl.isNullOrBlank()
    // Both tap targets call `launch()` on this one launcher, and `onPicked` passes only the picked
    // result's bytes on to `onPick`.
    val picker = rememberImageSourceLauncher(
        title = if (hasImage) "Change your $imageLabel" else "Add your $imageLabel",
        extraOptions = if (hasImage) listOf(
            removePhotoOption("Remove $imageLabel", "Show initials instead", onRemove)
        ) else {
            // Without an image there is nothing to remove, so the sheet offers only its standard
            // sources.
            emptyList()
        },
        onPicked = { onPick(it.bytes) }
    )
    // The badge grows for large avatars: the default 52.dp gives a 22.dp badge, while 96.dp or
    // more gives a 32.dp badge.
    val badge = if (size >= 96.dp) 32.dp else 22.dp
    Box(contentAlignment = Alignment.TopStart) {
        // Clipping comes before `clickable`, so the press ripple stays inside the avatar's shape.
        Box(
            modifier = Modifier
                .clip(imageAvatarShape(size, circle))
                .clickable(enabled = !isUploading) { picker.launch() },
            contentAlignment = Alignment.Center
        ) {
            ImageAvatar(
                name = name,
                imageUrl = imageUrl,
                size = size,
                contentDescription = "$name $imageLabel",
                circle = circle
            )
            // The overlay is declared after `ImageAvatar`, so it draws on top, and its size
            // matches the avatar.
            if (isUploading) {
                Box(
                    modifier = Modifier
                        .size(size)
                        .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.35f)),
                    contentAlignment = Alignment.Center
                ) {
                    // The spinner is 40% of the avatar, so a 52.dp avatar gets a 20.8dp spinner.
                    CircularProgressIndicator(
                        modifier = Modifier.size(size * 0.4f),
                        color = MaterialTheme.colorScheme.surface,
                        strokeWidth = 2.dp
                    )
                }
            }
        }
        // Corner badge that opens the same image-source sheet.
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .offset(x = 4.dp, y = 4.dp)
                .size(badge)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primary)
                .border(2.dp, MaterialTheme.colorScheme.surface, CircleShape)
                .clickable(enabled = !isUploading) { picker.launch() },
            contentAlignment = Alignment.Center
        ) {
            // The icon is 55% of the badge, so a 22.dp badge holds an icon of about 12.1dp.
            Icon(
                imageVector = if (hasImage) Icons.Default.Edit else Icons.Default.AddAPhoto,
                contentDescription = if (hasImage) "Change $imageLabel" else "Add $imageLabel",
                modifier = Modifier.size(badge * 0.55f),
                tint = MaterialTheme.colorScheme.onPrimary
            )
        }
    }
}
