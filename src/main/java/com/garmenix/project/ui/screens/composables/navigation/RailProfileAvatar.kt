/*
 * Draws the user's circular avatar for the navigation rail from their display name and profile
 * picture.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.models.supabase.getDisplayName
import com.garmenix.project.ui.screens.composables.common.ImageAvatar

@Composable
fun RailProfileAvatar(user: UserDomain?, size: Dp) {
    // A null user passes an empty name and a null picture to ImageAvatar.
    ImageAvatar(
        user?.getDisplayName() ?: "",
        user?.profilePicture,
        size,
        "Profile avatar",
        circle = true,
    )
}
