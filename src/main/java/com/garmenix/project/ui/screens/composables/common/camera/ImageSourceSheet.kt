/*
 * Builds a modal bottom sheet of photo sources: an optional camera row, a gallery row, then any
 * extra options, each drawn by the private SourceRow. The camera and gallery rows call their
 * callbacks directly. Extra options first call onDismissRequest and then their own action, so
 * those actions run after the sheet has been asked to close.
 */
package com.garmenix.project.ui.screens.composables.common.camera

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.clickable

/**
 * Sheet listing where a photo can come from: the camera (when [onTakePhoto] is not null), the
 * gallery, then [extraOptions]. Each option closes the sheet itself through its own action.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImageSourceSheet(
    title: String,
    onTakePhoto: (() -> Unit)?,
    onChooseFromGallery: () -> Unit,
    extraOptions: List<ImageSourceOption>,
    onDismissRequest: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismissRequest) {
        Column(modifier = Modifier.padding(bottom = 24.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp))
            // A null onTakePhoto removes the camera row entirely rather than showing it disabled.
            if (onTakePhoto != null) {
                SourceRow(Icons.Filled.PhotoCamera, "Take a photo", "Use this device's camera", false, onTakePhoto)
            }
            // The camera and gallery rows are never marked destructive, and they do not call
            // onDismissRequest here; closing after them is up to those callbacks.
            SourceRow(Icons.Filled.PhotoLibrary, "Choose from gallery", "Pick an image file", false, onChooseFromGallery)
            extraOptions.forEach { option ->
                SourceRow(option.icon, option.label, option.hint, option.isDestructive) {
                    // The close request comes first and the option's own action second, so every
                    // extra option closes the sheet before doing its work.
                    onDismissRequest()
                    option.onClick()
                }
            }
        }
    }
}

/**
 * Draws one list row that is clickable across its full width. A destructive row tints both the
 * label and the icon with the theme's error colour, while the hint keeps its default colour.
 */
@Composable
private fun SourceRow(icon: ImageVector, label: String, hint: String, destructive: Boolean, onClick: () -> Unit) {
    val tint = if (destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
    // The clickable modifier sits on the whole ListItem, so taps on the icon, the label or the
    // hint all run onClick.
    ListItem(
        headlineContent = { Text(label, color = tint) },
        supportingContent = { Text(hint) },
        leadingContent = { Icon(icon, contentDescription = null, tint = tint) },
        modifier = Modifier.clickable(onClick = onClick),
    )
}
