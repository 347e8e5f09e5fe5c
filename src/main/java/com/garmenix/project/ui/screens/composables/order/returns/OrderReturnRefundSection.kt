/*
 * Renders the refund step of an order return: payment-method chips, a reference field, a summary
 * tile with the refund total, and a warning note. It only reads OrderReturnUiState and holds no
 * state of its own. Every chip tap or keystroke goes up through onAction as an OrderReturnAction,
 * so the selection and field text change only once the caller passes back an updated state.
 */
package com.garmenix.project.ui.screens.composables.order.returns

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.displayLabel
import com.garmenix.project.ui.screens.composables.common.sheet.SheetChoiceChip
import com.garmenix.project.ui.screens.composables.common.sheet.SheetNote
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.orders.returns.OrderReturnAction
import com.garmenix.project.ui.screens.orders.returns.OrderReturnUiState
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

/**
 * selectedCount only sets the item-count label, while the amount comes from state.refundTotal;
 * nothing here checks the two against each other.
 */
@Composable
internal fun OrderReturnRefundSection(
    state: OrderReturnUiState,
    selectedCount: Int,
    colors: OraSemanticColors,
    onAction: (OrderReturnAction) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        SheetSectionLabel(text = "How is the money going back?", colors = colors)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // One chip per entry in PaymentMethod.tenders, in that order. A chip shows as selected
            // when it equals state.refundMethod, and a tap sends SetRefundMethod even if that chip
            // is already selected.
            PaymentMethod.tenders.forEach { method ->
                SheetChoiceChip(
                    label = method.displayLabel(),
                    selected = state.refundMethod == method,
                    colors = colors,
                    onClick = { onAction(OrderReturnAction.SetRefundMethod(method)) },
                )
            }
        }
        // The field always shows state.refundReference, so typed text appears only after
        // SetRefundReference comes back as new state. The placeholder asks for an M-Pesa code when
        // the method is M_PESA and a generic reference otherwise; both say optional.
        OutlinedTextField(
            value = state.refundReference,
            onValueChange = { onAction(OrderReturnAction.SetRefundReference(it)) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = {
                Text(
                    if (state.refundMethod == PaymentMethod.M_PESA) {
                        "M-Pesa code (optional)"
                    } else {
                        "Reference (optional)"
                    },
                )
            },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )
        // Refund summary: item count and refund total.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.tile, RoundedCornerShape(14.dp))
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this column the leftover width, which pushes the total Text to the
            // row's right end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    text = "Refund to customer",
                    color = colors.text,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // Singular only for exactly one: 1 gives "1 item", while 0 gives "0 items" and 3
                // gives "3 items".
                Text(
                    text = "$selectedCount " + if (selectedCount == 1) "item" else "items",
                    color = colors.muted,
                    fontSize = 12.sp,
                )
            }
            Text(
                text = state.refundTotal.toKsh(),
                color = colors.spend,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = oraMonoFontFamily(),
            )
        }
        // The note names the currently chosen method through displayLabel, so it follows chip
        // taps. It tells the user the app only records the refund and the money must be handed
        // back separately.
        SheetNote(
            text = "Ora records the refund. Hand the money back yourself by " +
                "${state.refundMethod.displayLabel()}.",
            containerColor = colors.warningContainer,
            textColor = colors.warningText,
        )
    }
}
