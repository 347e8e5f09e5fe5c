/*
 * Shows a modal bottom sheet that explains the product quick look option, with a live sample
 * popover, numbered steps and one button that reports the user's choice. The sheet keeps no
 * setting state of its own: `enabled` only picks the subtitle and button wording, and the caller's
 * onConfirm does the switching. Both the sheet's own dismiss request and the Cancel action go to
 * onDismiss.
 */
package com.garmenix.project.ui.screens.storesettings.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.ProductQuickLookSurface
import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.QuickLookSide
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTextActions
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTitle
import com.garmenix.project.ui.screens.storesettings.utils.quickLookSample
import com.garmenix.project.ui.screens.storesettings.utils.QuickLookSteps
import com.garmenix.project.ui.theme.OraSemanticColors

/**
 * Local-device setting explainer + toggle.
 */
@Composable
fun ProductQuickLookInfoSheet(
    enabled: Boolean,
    businessType: BusinessType?,
    colors: OraSemanticColors,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Skipping the partially expanded state makes the sheet open straight to full height instead
    // of stopping half way.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // onDismissRequest fires when the user swipes the sheet down or taps outside it, which leaves
    // the setting unchanged.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, containerColor = colors.card) {
        // verticalScroll comes before padding, so the padding scrolls with the content, and on a
        // short screen the column scrolls to keep the button reachable.
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The subtitle shows the current state, not the state after confirming.
            SheetTitle("Product quick look", if (enabled) "On for this device" else "Off for this device", colors)

            // Live preview of the popover with sample data for the business type, shown below its anchor.
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // onClose does nothing, so taps inside the sample preview never change real data.
                // The preview bubble is 280 dp wide.
                ProductQuickLookSurface(
                    ui = quickLookSample(businessType),
                    side = QuickLookSide.BELOW,
                    null,
                    width = 280.dp,
                    onClose = {}
                )
            }

            SheetSectionLabel("How it works", colors)
            // The index starts at zero, so adding one numbers the steps from 1, e.g. the third
            // step reads "3. …"; an empty list leaves only the label.
            QuickLookSteps.forEachIndexed { i, step ->
                Text("${i + 1}. $step", color = colors.text, fontSize = 13.sp, lineHeight = 18.sp)
            }
            Text(
                "This setting is saved on this device only, so each till can choose. It doesn't change any product data.",
                color = colors.muted,
                fontSize = 12.sp,
                lineHeight = 16.sp
            )

            // The label names the action confirming will take, the opposite of the current state,
            // while enabled = true keeps the button clickable in both states.
            SheetPrimaryButton(
                if (enabled) "Disable quick look" else "Enable quick look",
                enabled = true,
                modifier = Modifier.fillMaxWidth(),
                colors = colors,
                onClick = onConfirm
            )
            // Cancel closes the sheet without calling onConfirm.
            SheetTextActions(colors = colors, dismissLabel = "Cancel", onDismiss = onDismiss)
        }
    }
}
