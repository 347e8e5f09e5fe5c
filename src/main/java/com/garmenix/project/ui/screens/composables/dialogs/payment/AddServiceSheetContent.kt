/*
 * Renders the body of a sheet where services are attached to order items and edited in a local
 * draft before being saved. Every edit replaces the remembered ServiceDraft with the value that
 * one of its methods returns. The choice grid, the editor and the summary all read that one draft
 * and write back to it through callbacks. The caller's onSave gets the draft only when canSave
 * holds, whether from the editor's done action or from the primary button. Cancel and
 * manage-services go straight to the caller.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.composables.common.sheet.SheetNote
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTextActions
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTitle
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun AddServiceSheetContent(
    services: List<ProductDomain>,
    targetItems: List<OrderItemDomain>,
    initialDraft: ServiceDraft,
    onDismiss: () -> Unit,
    onSave: (ServiceDraft) -> Unit,
    onManageServices: () -> Unit
) {
    val colors = oraSemanticColors()
    // remember has no keys, so initialDraft is read only on first composition; a different
    // initialDraft passed later is ignored while this composable stays in composition.
    var draft by remember { mutableStateOf(initialDraft) }

    // Read again on each recomposition; the editor callbacks below use this line's service id, so
    // an edit always targets the line that was focused when the editor was drawn.
    val focusedLine = draft.focusedLine
    // Attachment state of each active service, keyed by service id, for the choice grid.
    val serviceStatusById = draft.activeLines.associate { line ->
        line.service.id to ServiceAttachmentStatus(
            attachedItemCount = line.targetItemIds.size,
            appliedToWholeOrder = line.appliesToWholeOrder
        )
    }

    // Hands the draft over only when it is in a savable state.
    fun save() {
        if (draft.canSave) onSave(draft)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        SheetTitle(
            title = "Services",
            subtitle = "Tap a service to add it and set its options. Remove it with ✕ below.",
            colors = colors
        )

        // With no services the grid is replaced by a note, but the summary and buttons still
        // render, so lines already in the draft can still be removed or saved.
        if (services.isEmpty()) {
            SheetNote(
                text = "No services are set up for this business yet.",
                containerColor = colors.accentContainer,
                textColor = colors.text
            )
        } else {
            // selectedId is null when no line is focused, so no choice shows as selected; every
            // tap is routed through draft.tap.
            ServiceChoiceGrid(
                services = services,
                selectedId = focusedLine?.service?.id,
                attachmentStatusByServiceId = serviceStatusById,
                colors = colors,
                onSelect = { draft = draft.tap(it) }
            )
        }

        // The editor appears only while a line is focused; otherwise the sheet shows just the grid
        // and summary.
        if (focusedLine != null) {
            ServiceDraftEditorSection(
                line = focusedLine,
                targetItems = targetItems,
                colors = colors,
                onWholeOrder = { draft = draft.applyToWholeOrder(focusedLine.service.id) },
                onToggleItem = { itemId -> draft = draft.toggleItem(focusedLine.service.id, itemId) },
                onPriceChange = { price -> draft = draft.setPrice(focusedLine.service.id, price) },
                onDetailsChange = { details -> draft = draft.setDetails(focusedLine.service.id, details) },
                onDone = { save() }
            )
        }

        ServiceDraftSummarySection(
            draft = draft,
            targetItems = targetItems,
            colors = colors,
            onRemove = { draft = draft.remove(it) },
            onUndo = { draft = draft.undoRemove(it) }
        )

        // Names are joined with the default ", " separator, so two services needing a price
        // produce one note listing both.
        if (draft.servicesNeedingPrice.isNotEmpty()) {
            SheetNote(
                text = "Enter a valid price for ${draft.servicesNeedingPrice.joinToString { it.name }}",
                containerColor = colors.warningContainer,
                textColor = colors.warningText
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A changed draft with every line removed reads as a removal; in every other case the
            // label shows the formatted draft total, including an untouched draft.
            val actionLabel = if (draft.activeLines.isEmpty() && draft.isDirty) {
                "Remove all services"
            } else {
                "Save services · ${formatCurrency(draft.total)}"
            }
            // enabled uses the same canSave check as save(), so the button and the editor's done
            // action accept the same drafts.
            SheetPrimaryButton(
                text = actionLabel,
                enabled = draft.canSave,
                colors = colors,
                onClick = { save() }
            )
            // This hint shows only while isDirty is false, which explains why the button may be
            // disabled.
            if (!draft.isDirty) {
                Text(
                    text = "Nothing changed yet",
                    color = colors.muted,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
            }

            SheetTextActions(
                colors = colors,
                dismissLabel = "Cancel",
                onDismiss = onDismiss,
                primaryLabel = "Manage services",
                onPrimary = onManageServices
            )
        }
    }
}
