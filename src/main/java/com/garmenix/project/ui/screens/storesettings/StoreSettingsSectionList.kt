/*
 * Draws a rounded card that lists every store settings section as a tappable row, each with a
 * subtitle summarising that section's saved value. Subtitles are read from both the screen state
 * and the per-section models. Selection is owned by the caller: a tap only reports the section
 * through onSelect, and the row highlight follows whatever is passed back in as selected.
 */
package com.garmenix.project.ui.screens.storesettings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.storesettings.customers.summary
import com.garmenix.project.ui.screens.storesettings.models.StoreSettingsSection
import com.garmenix.project.ui.screens.storesettings.models.StoreSettingsSectionModels
import com.garmenix.project.ui.screens.storesettings.printer.displayName
import com.garmenix.project.ui.screens.storesettings.utils.returnPolicySummary
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
internal fun StoreSettingsSectionList(
    state: StoreSettingsUiState,
    sections: StoreSettingsSectionModels,
    selected: StoreSettingsSection?,
    showChevrons: Boolean,
    colors: OraSemanticColors,
    onSelect: (StoreSettingsSection) -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        color = colors.card,
        shadowElevation = 1.dp,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        Column(modifier = Modifier.padding(6.dp)) {
            // Rows appear in the enum's declaration order. Because the when below is used as a
            // value and has no else branch, adding an entry to StoreSettingsSection will not
            // compile until that entry gets a subtitle branch.
            StoreSettingsSection.entries.forEachIndexed { index, section ->
                StoreSettingsSectionItem(
                    section = section,
                    subtitle = when (section) {
                        StoreSettingsSection.RETURNS -> returnPolicySummary(state.savedPolicy)
                        // Only the presence of a logo URL is checked, so any non-null value shows
                        // "Logo on".
                        StoreSettingsSection.RECEIPTS ->
                            if (sections.receipts.saved.logoUrl != null) "Logo on" else "No logo"
                        StoreSettingsSection.PRINTER -> sections.printer.savedPrinter.displayName()
                        StoreSettingsSection.CATALOG ->
                            if (state.isQuickLookEnabled) "Quick look on" else "Quick look off"
                        StoreSettingsSection.CUSTOMERS -> sections.customers.saved.orderCustomerMode.summary()
                    },
                    isSelected = section == selected,
                    showChevron = showChevrons,
                    semantic = colors,
                    onClick = { onSelect(section) },
                )
                // Adds a divider below every row except the last. For example, five entries give
                // dividers after indices 0 to 3, so four in total.
                if (index < StoreSettingsSection.entries.lastIndex) {
                    HorizontalDivider(
                        modifier = Modifier.padding(start = 64.dp, end = 8.dp),
                        color = colors.divider,
                    )
                }
            }
        }
    }
}
