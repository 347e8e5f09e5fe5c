/*
 * Renders one line of an order return as a row: the item name and caption, a quantity stepper for
 * lines that can still be returned, and, once a quantity is chosen, a restock-or-damaged choice
 * plus the refund amount. The composable holds no state of its own. Quantity and disposition come
 * from the caller, and edits go back only through the two callbacks, so the row changes only when
 * the caller passes the new values back in. The refund is recomputed from the line and quantity on
 * every recomposition.
 */
package com.garmenix.project.ui.screens.composables.order.returns

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.ReturnableLine
import com.garmenix.project.domain.models.supabase.soldUnitFactor
import com.garmenix.project.domain.utils.OrderReturnCalculator
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.composables.common.sheet.SheetChoiceChip
import com.garmenix.project.ui.screens.composables.order.returns.utils.caption
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

@Composable
fun OrderReturnLineItem(
    line: ReturnableLine,
    quantity: Double,
    disposition: ReturnDisposition,
    showRefund: Boolean,
    colors: OraSemanticColors,
    onQuantityChange: (Double) -> Unit,
    onDispositionChange: (ReturnDisposition) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Lines that can no longer be returned are drawn in the caption color, so they
                // look greyed out next to returnable ones.
                Text(
                    line.item.name.toTitleCase(),
                    color = if (line.isReturnable) colors.text else colors.caption,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(line.caption(), color = colors.muted, fontSize = 12.sp, maxLines = 2)
            }
            // Non-returnable lines get no stepper, so their quantity cannot be changed from this
            // row and the name column takes the full width.
            if (line.isReturnable) {
                // Items with a sold unit factor step by that factor and show the quantity
                // divided by it; otherwise fractional units use their own step and the rest step by 1.
                val factor = line.item.soldUnitFactor()
                // The stepper's upper bound is the quantity still left to return on this line.
                val max = line.remainingQuantity
                val step = factor ?: if (ProductUnits.allowsFraction(line.item.unit)) ProductUnits.step(line.item.unit) else 1.0
                // With a factor of 12 and a quantity of 24, the stepper shows 2. Without a factor,
                // the raw quantity is formatted as it is.
                val valueText = factor?.let { formatQuantity(Quantity.round(quantity / it)) } ?: formatQuantity(quantity)
                OrderReturnStepper(quantity, max, colors, onQuantityChange, step, valueText)
            }
        }
        // At a quantity of zero the row shows only the name and stepper. The disposition and
        // refund appear once at least one step is taken.
        if (quantity > 0.0) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                itemVerticalAlignment = Alignment.CenterVertically
            ) {
                // Service lines skip the resale question and show only the refund amount.
                if (!line.isService) {
                    Text(
                        "Can you sell it again?",
                        color = colors.text,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    SheetChoiceChip(
                        label = "Yes, back to stock",
                        selected = disposition == ReturnDisposition.RESTOCK,
                        colors = colors,
                        onClick = { onDispositionChange(ReturnDisposition.RESTOCK) }
                    )
                    // Perishable items get wording that also covers expiry, but both labels set
                    // DAMAGED.
                    SheetChoiceChip(
                        label = if (line.isPerishable) "No, damaged or expired" else "No, it's damaged",
                        selected = disposition == ReturnDisposition.DAMAGED,
                        colors = colors,
                        onClick = { onDispositionChange(ReturnDisposition.DAMAGED) }
                    )
                }
                // When refunds are hidden, an empty text still fills the weighted slot, so the
                // chips keep the same layout. The weight plus End alignment pushes the amount to
                // the right edge of its FlowRow line.
                Text(
                    if (showRefund) toKsh(OrderReturnCalculator.refundFor(line, quantity)) else "",
                    Modifier.weight(1f),
                    color = colors.text,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = oraMonoFontFamily(),
                    textAlign = TextAlign.End
                )
            }
        }
    }
}
