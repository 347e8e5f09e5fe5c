/*
 * Draws a scope's label as a pill, using the accent and accent-container colours for BUSINESS and
 * the neutral pill colours for every other scope.
 */
package com.garmenix.project.ui.screens.storesettings

import androidx.compose.runtime.Composable
import com.garmenix.project.ui.screens.composables.common.OraPill
import com.garmenix.project.ui.screens.storesettings.models.StoreSettingsScope
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
fun StoreSettingsScopePill(
    scope: StoreSettingsScope,
    colors: OraSemanticColors,
) {
    val isBusiness = scope == StoreSettingsScope.BUSINESS
    OraPill(
        text = scope.label,
        foreground = if (isBusiness) colors.accent else colors.onNeutralPill,
        background = if (isBusiness) colors.accentContainer else colors.neutralPill,
    )
}
