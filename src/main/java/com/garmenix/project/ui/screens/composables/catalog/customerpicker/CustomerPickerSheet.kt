/*
 * Shows the customer picker in a modal bottom sheet that opens fully expanded, with no half-height
 * stop. The state and regular-customer ids pass unchanged to CustomerPickerContent, and every user
 * action, dismissal included, goes to the caller through onAction.
 */
package com.garmenix.project.ui.screens.composables.catalog.customerpicker

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerAction
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerUiState
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
internal fun CustomerPickerSheet(
    state: CustomerPickerUiState,
    regularCustomerIds: Set<String>,
    onAction: (CustomerPickerAction) -> Unit,
) {
    // Keying remember on onAction keeps one dismiss lambda across recompositions and builds a new
    // one only when onAction changes.
    val onDismissSheet = remember(onAction) { { onAction(CustomerPickerAction.Dismiss) } }
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(
        onDismissRequest = onDismissSheet,
        sheetState = sheetState,
        containerColor = oraSemanticColors().card,
    ) {
        // This padding keeps the list above the navigation bar and the on-screen keyboard while
        // someone types.
        Box(
            modifier = Modifier
                .navigationBarsPadding()
                .imePadding(),
        ) {
            CustomerPickerContent(
                state = state,
                regularCustomerIds = regularCustomerIds,
                onAction = onAction,
            )
        }
    }
}
