/*
 * Groups a title, icon, description and target screen, with an optional external URL that defaults
 * to null.
 */
package com.garmenix.project.ui.screens.authentication

import androidx.compose.ui.graphics.vector.ImageVector
import cafe.adriel.voyager.core.screen.Screen

data class ProfileItem(
    val title: String,
    val icon: ImageVector,
    val description: String,
    val screen: Screen,
    val externalUrl: String? = null
)
