/*
 * Renders the customer settings panel of the store settings, either as an upgrade card when the
 * feature is locked or as an editable form. The form only reads CustomerSettingsUiState and never
 * changes it directly. Each tap goes out as a CustomerSettingsAction through onAction, and saving
 * is handed to onSave, so the caller owns the state and its update cycle. The three
 * OrderCustomerMode extensions at the end supply the wording for each mode. The form uses title
 * and description, and summary gives a shorter one-line label.
 */
package com.garmenix.project.ui.screens.storesettings.customers

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.OrderCustomerMode
import com.garmenix.project.ui.screens.composables.common.ScrollMoreHint
import com.garmenix.project.ui.screens.composables.common.sheet.SheetNote
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.storesettings.returns.ReturnPolicyModeOption
import com.garmenix.project.ui.screens.storesettings.returns.ReturnRuleSwitchRow
import com.garmenix.project.ui.theme.OraSemanticColors

import kotlinx.coroutines.launch

@Composable
fun CustomerSettingsSection(
    state: CustomerSettingsUiState,
    colors: OraSemanticColors,
    isDesktop: Boolean,
    onAction: (CustomerSettingsAction) -> Unit,
    onSave: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Desktop uses a narrow 4.dp side inset and phones get 20.dp. The same value pads the locked
    // card, the scrolling form and the save row, so their edges line up.
    val sidePadding = if (isDesktop) 4.dp else 20.dp

    // When locked, only the upgrade card is composed, with no mode options, switch or save row. So
    // no SetMode, SetSpotRegulars or onSave call can come from this screen in that state.
    if (state.isLocked) {
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(horizontal = sidePadding, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            SheetSectionLabel("Part of the Growth plan", colors)
            SheetNote(
                "Save your customers at checkout, see who spends the most, spot your regulars and save their regular orders.",
                containerColor = colors.tile,
                textColor = colors.muted,
            )
            // This button is always enabled and only sends Upgrade, leaving what happens next to
            // whoever handles onAction.
            SheetPrimaryButton(
                text = "See the Growth plan",
                enabled = true,
                colors = colors,
                modifier = if (isDesktop) Modifier.width(220.dp) else Modifier.fillMaxWidth(),
                onClick = { onAction(CustomerSettingsAction.Upgrade) },
            )
        }
    } else {
        // scrollState is shared by the scrolling column and ScrollMoreHint. The remembered scope
        // lets the hint's plain click callback launch the suspending animateScrollBy.
        val scrollState = rememberScrollState()
        val scope = rememberCoroutineScope()
        Column(modifier = modifier.fillMaxSize()) {
            // weight(1f) gives the scrolling area all height left after the save row, so the save
            // button stays pinned at the bottom while the content scrolls.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(scrollState)
                        .padding(horizontal = sidePadding, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    SheetSectionLabel("When you start selling", colors)
                    // Shows one option per enum entry in declaration order. Only the entry equal
                    // to state.mode is shown as selected.
                    OrderCustomerMode.entries.forEach { mode ->
                        ReturnPolicyModeOption(
                            title = mode.title(),
                            description = mode.description(),
                            selected = state.mode == mode,
                            colors = colors,
                            onClick = { onAction(CustomerSettingsAction.SetMode(mode)) },
                        )
                    }

                    SheetSectionLabel("Regular customers", colors, Modifier.padding(top = 8.dp))
                    // Spotting regulars needs customer names on sales, so the switch is disabled
                    // in HIDE mode. It still shows state.spotRegulars as its checked value, so
                    // choosing HIDE here does not itself clear that flag.
                    val canSpotRegulars = state.mode != OrderCustomerMode.HIDE
                    ReturnRuleSwitchRow(
                        title = "Spot regular customers for me",
                        description = if (canSpotRegulars) {
                            "Ora suggests a customer once they keep coming back. You can still mark anyone as regular yourself."
                        } else {
                            "Needs customer names on sales. Choose one of the asking options above to turn this on."
                        },
                        checked = state.spotRegulars,
                        colors = colors,
                        onCheckedChange = { onAction(CustomerSettingsAction.SetSpotRegulars(it)) },
                        enabled = canSpotRegulars,
                    )
                    SheetNote(
                        "Applies to every till in this business.",
                        containerColor = colors.tile,
                        textColor = colors.muted,
                    )
                }
                // Drawn over the bottom of the Box, and visible only while there is more content
                // below the viewport.
                ScrollMoreHint(
                    visible = scrollState.canScrollForward,
                    fadeColor = MaterialTheme.colorScheme.background,
                    onClick = {
                        scope.launch {
                            // Scrolls by 80% of the visible height, so some of the previous
                            // content stays in view. For example, a 500px viewport moves down
                            // 400px.
                            scrollState.animateScrollBy(scrollState.viewportSize * 0.8f)
                        }
                    },
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = sidePadding, vertical = 12.dp),
                horizontalArrangement = if (isDesktop) Arrangement.End else Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // Enabled only when there are unsaved changes and no save is running, which blocks
                // a second onSave during the first. Meanwhile the label reads "Saving…".
                SheetPrimaryButton(
                    text = if (state.isSaving) "Saving…" else "Save changes",
                    enabled = state.hasChanges && !state.isSaving,
                    colors = colors,
                    modifier = if (isDesktop) Modifier.width(220.dp) else Modifier.fillMaxWidth(),
                    onClick = onSave,
                )
            }
        }
    }
}

/**
 * Each of these when expressions covers all three entries with no else branch. Adding an
 * OrderCustomerMode entry will not compile until all three mappings handle it.
 */
fun OrderCustomerMode.title(): String = when (this) {
    OrderCustomerMode.HIDE -> "Don't ask"
    OrderCustomerMode.OPTIONAL -> "Ask, but let me skip"
    OrderCustomerMode.ALWAYS -> "Always ask"
}

fun OrderCustomerMode.description(): String = when (this) {
    OrderCustomerMode.HIDE -> "Start Selling opens a new order straight away, without names."
    OrderCustomerMode.OPTIONAL -> "Pick a customer when you know them, or skip."
    OrderCustomerMode.ALWAYS -> "Every new order needs a customer. Good for wholesale and accounts."
}

/**
 * A shorter wording of the same three modes, suited to showing the current choice on a single
 * line.
 */
fun OrderCustomerMode.summary(): String = when (this) {
    OrderCustomerMode.HIDE -> "Not asked when selling"
    OrderCustomerMode.OPTIONAL -> "Asked, can skip"
    OrderCustomerMode.ALWAYS -> "Asked on every sale"
}
