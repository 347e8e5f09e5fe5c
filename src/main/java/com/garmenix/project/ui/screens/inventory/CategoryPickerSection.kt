/*
 * Renders the product "Category" card of the inventory screen: it shows the selected flow and its
 * category hierarchy as one path, and offers buttons to choose, change or clear it. All selection
 * data is read from FacetFlowUiState, and changes go through FacetFlowScreenModel, either directly
 * through ClearFlow or inside CategoryChooserDialog. A snapshot taken when the dialog opens is
 * compared with the live selection on dismiss, so onCategoryManuallyChanged fires only when the
 * selection really differs. Clearing always reports a manual change.
 */
package com.garmenix.project.ui.screens.inventory

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.ui.screens.composables.inventory.dialog.components.CategoryChooserDialog
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState

/**
 * Holds no selection of its own; the dialog flag and the opening snapshot are the only local
 * state, and both reset if this composable leaves the composition.
 */
@Composable
internal fun CategoryPickerSection(
    facetFlowState: FacetFlowUiState,
    facetFlowScreenModel: FacetFlowScreenModel,
    businessId: String,
    businessType: BusinessType,
    onCategoryManuallyChanged: () -> Unit
) {
    // The dialog is composed only while this is true; it is set by the choose button and reset in
    // onDismiss.
    var showChooser by remember { mutableStateOf(false) }
    // Selection IDs captured when the dialog opens; compared on dismiss to detect manual changes.
    var selectionWhenOpened by remember { mutableStateOf<List<String?>>(emptyList()) }

    val selectedFlow = facetFlowState.selectedFlow
    // The flow id comes first, followed by each hierarchy id in order. For example, flow "f1" with
    // categories "c1", "c2" gives [f1, c1, c2], and no flow with no categories gives [null].
    // Comparing lists with != uses element-wise equality, so a change in order or depth counts as
    // different.
    val currentSelection = listOf(selectedFlow?.flowId) + facetFlowState.categoryHierarchy.map { it.id }
    SectionCard {
        SectionHeader(
            icon = Icons.Default.Category,
            iconTint = MaterialTheme.colorScheme.secondary,
            title = "Category"
        ) {
            // Keyed on currentSelection so the lambda captures the selection as it is at click
            // time, not a stale one.
            val onChoose = remember(currentSelection) {
                {
                    selectionWhenOpened = currentSelection
                    showChooser = true
                }
            }
            TextButton(
                onClick = onChoose,
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
            ) {
                Text(
                    text = if (selectedFlow == null) "Choose" else "Change",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }

        // A null flow means nothing is chosen, even if the hierarchy list is non-empty.
        if (selectedFlow == null) {
            Text(
                text = "No category selected",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        } else {
            // Builds the displayed breadcrumb from the flow name plus each category name, for
            // example "Apparel / Shirts / Polo".
            val pathParts = listOf(selectedFlow.name) + facetFlowState.categoryHierarchy.map { it.categoryName }
            Surface(
                shape = RoundedCornerShape(50.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
                modifier = Modifier.fillMaxWidth()
            ) {
                Row(
                    modifier = Modifier.padding(start = 14.dp, top = 4.dp, end = 4.dp, bottom = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // weight(1f) gives the scrolling path only the width left after the clear
                    // button, so a long path scrolls while the button stays visible.
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .horizontalScroll(rememberScrollState()),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Icon(
                            Icons.Default.Folder,
                            contentDescription = null,
                            modifier = Modifier.size(15.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                        Text(
                            text = pathParts.joinToString(" / "),
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = FontWeight.SemiBold,
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    // Runs ClearFlow before the callback, so the model's state is already cleared
                    // when the parent is notified.
                    val onClear = remember(facetFlowScreenModel, onCategoryManuallyChanged) {
                        {
                            facetFlowScreenModel.onAction(FacetFlowAction.ClearFlow)
                            onCategoryManuallyChanged()
                        }
                    }
                    IconButton(
                        onClick = onClear,
                        modifier = Modifier.size(32.dp)
                    ) {
                        Icon(
                            Icons.Default.Close,
                            contentDescription = "Clear category",
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.onPrimaryContainer
                        )
                    }
                }
            }
        }
    }

    if (showChooser) {
        // Keyed on currentSelection, so this lambda is rebuilt whenever the dialog changes the
        // model and the state recomposes. On dismiss it therefore compares the final selection
        // with the snapshot. For example, [f1, c1] opened and [f1, c2] closed fires the callback,
        // while [f1, c1] in both cases does not.
        val onDismiss = remember(currentSelection, onCategoryManuallyChanged) {
            {
                showChooser = false
                // Only mark as manually changed if the selection actually moved
                if (currentSelection != selectionWhenOpened) {
                    onCategoryManuallyChanged()
                }
            }
        }
        // The dialog works directly on the shared screen model; this section only observes the
        // result through facetFlowState, and the category type is fixed to PRODUCT here.
        CategoryChooserDialog(
            facetFlowState = facetFlowState,
            facetFlowScreenModel = facetFlowScreenModel,
            businessId = businessId,
            businessType = businessType,
            categoryType = FacetType.PRODUCT,
            onDismiss = onDismiss,
            onCategoryManuallyChanged = onCategoryManuallyChanged
        )
    }
}
