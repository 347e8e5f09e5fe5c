/*
 * Shows a dropdown offering every PriceTier, using the short label for the closed control and the
 * display name for each option.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.ui.screens.catalog.displayName
import com.garmenix.project.ui.screens.catalog.shortLabel
import com.garmenix.project.ui.screens.composables.common.DropdownSelect

@Composable
fun PriceTierSelector(
    currentTier: PriceTier,
    modifier: Modifier = Modifier,
    showPrefix: Boolean = false,
    onTierSelected: (PriceTier) -> Unit
) {
    // With showPrefix true the closed text is Price: followed by the short label, otherwise just
    // the short label.
    DropdownSelect(
        if (showPrefix) "Price: ${currentTier.shortLabel()}" else currentTier.shortLabel(),
        PriceTier.entries,
        currentTier,
        { it.displayName() },
        onTierSelected,
        modifier,
        "Price tier, ${currentTier.displayName()}",
        "Price tier"
    )
}
