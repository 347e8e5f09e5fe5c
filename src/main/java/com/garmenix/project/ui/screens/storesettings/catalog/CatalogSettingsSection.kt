package com.garmenix.project.ui.screens.storesettings.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.sheet.SheetNote
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.storesettings.StoreSettingsAction
import com.garmenix.project.ui.screens.storesettings.StoreSettingsUiState
import com.garmenix.project.ui.theme.OraSemanticColors

// Catalog settings: the product quick look toggle, plus its info sheet when requested.
@Composable
fun CatalogSettingsSection(
    state: StoreSettingsUiState,
    colors: OraSemanticColors,
    isDesktop: Boolean,
    onAction: (StoreSettingsAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Desktop uses 4.dp horizontal padding and phones use 20.dp.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = if (isDesktop) 4.dp else 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        SheetSectionLabel("Product cards", colors)
        // This row only opens the info sheet. In this section the setting changes only through the
        // sheet's onConfirm.
        ProductQuickLookSettingItem(
            enabled = state.isQuickLookEnabled,
            colors = colors,
            onInfoClick = { onAction(StoreSettingsAction.ShowQuickLookInfo(show = true)) },
        )
        SheetNote(
            text = "Saved on this device only, so each till can choose.",
            containerColor = colors.tile,
            textColor = colors.muted,
        )
    }

    // The sheet sits outside the Column, so it takes no scroll or padding from the list. It stays
    // shown until onDismiss reports show = false back through onAction.
    if (state.showQuickLookInfo) {
        // onConfirm sends the opposite of the enabled value read at this composition, so each tap
        // flips the setting once the new state arrives.
        ProductQuickLookInfoSheet(
            enabled = state.isQuickLookEnabled,
            businessType = state.businessType,
            colors = colors,
            onConfirm = {
                onAction(StoreSettingsAction.SetQuickLookEnabled(!state.isQuickLookEnabled))
            },
            onDismiss = { onAction(StoreSettingsAction.ShowQuickLookInfo(show = false)) },
        )
    }
}
