package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.EditableImageAvatar
import com.garmenix.project.ui.screens.composables.common.StoreLogoAvatar

/**
 * Store logo avatar. When [editor] is null it renders read-only via [StoreLogoAvatar]; otherwise the
 * shared [EditableImageAvatar] is shown, delegating picking, upload state and removal to the supplied [editor].
 */
@Composable
fun EditableStoreLogo(
    name: String,
    logoUrl: String?,
    editor: StoreLogoEditor?,
    size: Dp = 52.dp,
) {
    // A null editor means no edit controls at all, not a disabled editor.
    if (editor == null) {
        StoreLogoAvatar(name = name, logoUrl = logoUrl, size = size)
    } else {
        // Both branches get the same name, logoUrl and size, so turning editing on or off keeps
        // the image and footprint unchanged.
        EditableImageAvatar(
            name = name,
            imageUrl = logoUrl,
            isUploading = editor.isUploading,
            onPick = editor.onPick,
            onRemove = editor.onRemove,
            imageLabel = "logo",
            size = size,
        )
    }
}
