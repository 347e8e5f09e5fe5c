/*
 * Renders a payment receipt's items as a labelled, bordered card with one row per item. Each row
 * shows quantity with unit and name on the left and the formatted line total on the right, with
 * all colours taken from the passed OraSemanticColors.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.ReceiptDomain
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

@Composable
internal fun PaymentSuccessItems(receipt: ReceiptDomain, colors: OraSemanticColors) {
    // Resolved once here so every price Text uses the same monospaced family, keeping digit widths
    // equal from row to row.
    val mono = oraMonoFontFamily()
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        SheetSectionLabel(text = "Items", colors = colors)
        Surface(
            shape = RoundedCornerShape(14.dp),
            color = colors.card,
            border = BorderStroke(1.dp, colors.cardBorder)
        ) {
            // Vertical padding is zero because each row adds its own 10dp, so the card edges get
            // the same spacing as the gap between rows.
            Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 0.dp)) {
                receipt.items.forEachIndexed { index, item ->
                    if (index > 0) {
                        HorizontalDivider(
                            thickness = 0.5.dp,
                            color = colors.divider
                        )
                    }
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // weight(1f) gives the description all the width left after the price, so
                        // a long name wraps instead of pushing the price out; Alignment.Top keeps
                        // the price level with its first line.
                        Text(
                            text = "${ProductUnits.quantityWithUnit(item.qty, item.unit)} × ${item.name}",
                            modifier = Modifier.weight(1f),
                            color = colors.text,
                            fontSize = 14.sp,
                            lineHeight = 19.sp
                        )
                        Text(
                            text = formatCurrency(item.total),
                            color = colors.text,
                            fontSize = 14.sp,
                            fontFamily = mono
                        )
                    }
                }
            }
        }
    }
}
