/*
 * Draws one order item as a single row, with the sold quantity and unit, a multiplication sign and
 * the item name on the left, and the line total as currency on the right.
 */
package com.garmenix.project.ui.screens.composables.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.lineTotal
import com.garmenix.project.domain.models.supabase.soldQuantityWithUnit
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

@Composable
fun CurrentOrderItemLine(
    item: OrderItemDomain,
    colors: OraSemanticColors,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Weight 1f gives this label only the width left after the unweighted price is measured,
        // so a long name is cut to one line with an ellipsis instead of pushing the price off the
        // row.
        Text(
            text = "${soldQuantityWithUnit(item)} \u00D7 ${item.name}",
            modifier = Modifier.weight(1f),
            color = colors.text,
            fontSize = 13.sp,
            lineHeight = 18.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // The monospaced font gives every digit the same width.
        Text(
            text = formatCurrency(lineTotal(item)),
            color = colors.muted,
            fontSize = 13.sp,
            fontFamily = oraMonoFontFamily()
        )
    }
}
