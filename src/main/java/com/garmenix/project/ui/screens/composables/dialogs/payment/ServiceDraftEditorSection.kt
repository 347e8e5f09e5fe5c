/*
 * Renders the editing card for one service draft line: the service name, chips that choose which
 * order items the service applies to, an optional price section, and a details field. Every edit
 * goes up through the callbacks and nothing is stored here, so the caller owns the line's state
 * and recomposes with the updated line. The price section appears only for variable-priced lines,
 * and it is also given the details field's focus requester.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.theme.OraSemanticColors

/**
 * The editor body for one service draft line.
 */
@Composable
@Suppress("LongMethod")
fun ServiceDraftEditorSection(
    line: ServiceDraftLine,
    targetItems: List<OrderItemDomain>,
    colors: OraSemanticColors,
    onWholeOrder: () -> Unit,
    onToggleItem: (itemId: String) -> Unit,
    onPriceChange: (String) -> Unit,
    onDetailsChange: (String) -> Unit,
    onDone: () -> Unit
) {
    // Both requesters are remembered so the same instances survive recomposition and stay attached
    // to the fields they are bound to.
    val priceFocusRequester = remember { FocusRequester() }
    val detailsFocusRequester = remember { FocusRequester() }
    val cardShape = RoundedCornerShape(14.dp)
    Column(
        verticalArrangement = Arrangement.spacedBy(14.dp),
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.segmentTrack.copy(alpha = 0.4f), cardShape)
            .border(1.dp, colors.cardBorder, cardShape)
            .padding(14.dp)
    ) {
        SheetSectionLabel(text = line.service.name, colors = colors)
        // The selected chips come from line.targetItemIds; choosing the whole order and toggling
        // single items are reported through separate callbacks.
        ServiceTargetChips(
            targetItems = targetItems,
            selectedItemIds = line.targetItemIds,
            colors = colors,
            onWholeOrder = onWholeOrder,
            onToggleItem = onToggleItem
        )
        if (line.isVariable) {
            // The error is shown only after text is typed: a blank priceText shows no error even
            // when isPriceInvalid is true.
            ServicePriceSection(
                priceText = line.priceText,
                onPriceChange = onPriceChange,
                minimum = line.service.serviceMinimumPrice,
                suggested = line.service.sellingPrice,
                invalid = line.priceText.isNotBlank() && line.isPriceInvalid,
                focusRequester = priceFocusRequester,
                detailsFocusRequester = detailsFocusRequester,
                colors = colors
            )
        }
        // Done on this field calls onDone.
        PaymentTextField(
            label = "Details (optional)",
            value = line.details,
            onValueChange = onDetailsChange,
            placeholder = "e.g. deliver to Westlands",
            colors = colors,
            imeAction = ImeAction.Done,
            onIme = onDone,
            focusRequester = detailsFocusRequester,
        )
    }
}
