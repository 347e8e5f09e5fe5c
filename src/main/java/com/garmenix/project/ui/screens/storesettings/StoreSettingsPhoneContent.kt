/*
 * Phone layout of store settings that shows either the section list or the body of one open
 * section, never both, chosen by state.selectedSection. Picking a row sends SelectSection through
 * onAction. While a section is open, both the top bar and system back call onSectionBack. On the
 * list, the top bar calls onBack instead.
 */
package com.garmenix.project.ui.screens.storesettings

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.internal.BackHandler

import com.garmenix.project.ui.screens.composables.common.MoneyTopBar
import com.garmenix.project.ui.screens.storesettings.models.StoreSettingsSectionModels
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun StoreSettingsPhoneContent(
    state: StoreSettingsUiState,
    onAction: (StoreSettingsAction) -> Unit,
    onBack: () -> Unit,
    onSaveReturns: () -> Unit,
    sections: StoreSettingsSectionModels,
    onSectionBack: () -> Unit,
) {
    val colors = oraSemanticColors()
    val section = state.selectedSection

    Column(Modifier.fillMaxSize()) {
        // With a section open, the title and subtitle describe it, the subtitle being its scope
        // label and subtitle joined by a middle dot. With no section they fall back to the fixed
        // store-level text.
        MoneyTopBar(
            title = section?.title ?: "Store settings",
            subtitle = section?.let { "${it.scope.label} · ${it.subtitle}" }
                ?: "How your business and this device work",
            onBack = {
                if (section != null) {
                    onSectionBack()
                } else {
                    onBack()
                }
            },
        )

        // System back leaves the open section; on the section list it is not intercepted.
        BackHandler(enabled = section != null, onBack = onSectionBack)

        if (section == null) {
            // The list scrolls by itself inside the full-size Column and marks no row as selected,
            // since on phone an open section replaces the list. Chevrons show that each row leads
            // to another page.
            StoreSettingsSectionList(
                state = state,
                sections = sections,
                selected = null,
                showChevrons = true,
                colors = colors,
                onSelect = { onAction(StoreSettingsAction.SelectSection(it)) },
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            )
        } else {
            // weight(1f) gives the body whatever height remains below the top bar in the full-size
            // Column.
            StoreSettingsSectionBody(
                section = section,
                state = state,
                colors = colors,
                isDesktop = false,
                onAction = onAction,
                onSaveReturns = onSaveReturns,
                sections = sections,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
