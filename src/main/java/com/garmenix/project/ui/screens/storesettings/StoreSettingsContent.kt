/*
 * Renders the store settings screen by passing one state, action handler and set of back and save
 * callbacks to either a compact phone layout or a wide desktop layout, with MoneyAdaptiveLayout
 * choosing which one shows.
 */
package com.garmenix.project.ui.screens.storesettings

import androidx.compose.runtime.Composable
import com.garmenix.project.ui.screens.composables.common.MoneyAdaptiveLayout
import com.garmenix.project.ui.screens.storesettings.models.StoreSettingsSectionModels

@Composable
fun StoreSettingsContent(
    state: StoreSettingsUiState,
    onAction: (StoreSettingsAction) -> Unit,
    onBack: () -> Unit,
    onSaveReturns: () -> Unit,
    sections: StoreSettingsSectionModels,
    onSectionBack: () -> Unit
) {
    // Only the compact branch receives onSectionBack, so a back action at the section level exists
    // only in the phone layout.
    MoneyAdaptiveLayout(
        compact = {
            StoreSettingsPhoneContent(
                state = state,
                onAction = onAction,
                onBack = onBack,
                onSaveReturns = onSaveReturns,
                sections = sections,
                onSectionBack = onSectionBack,
            )
        },
        wide = {
            StoreSettingsDesktopContent(
                state = state,
                onAction = onAction,
                onBack = onBack,
                onSaveReturns = onSaveReturns,
                sections = sections,
            )
        },
    )
}
