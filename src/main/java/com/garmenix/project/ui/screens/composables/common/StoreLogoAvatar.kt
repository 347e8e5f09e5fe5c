package com.garmenix.project.ui.screens.composables.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

/** Read-only store logo: the image when there is one, else the store's initials. */
@Composable
fun StoreLogoAvatar(
    name: String,
    logoUrl: String?,
    size: Dp,
) {
    ImageAvatar(name = name, imageUrl = logoUrl, size = size, contentDescription = "$name logo")
}
