/*
 * Draws a fixed "Current" pill in the theme's positive semantic colour; with no parameters it
 * never varies.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.runtime.Composable

import com.garmenix.project.ui.screens.composables.common.OraPill
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun StoreCurrentBadge() {
    OraPill("Current", oraSemanticColors().positive)
}
