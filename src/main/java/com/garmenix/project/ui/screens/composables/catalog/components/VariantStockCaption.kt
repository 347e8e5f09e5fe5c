/*
 * Shows a centered caption under a product variant: how much stock is left, or an out-of-stock
 * warning, and below it how much is already in the cart.
 */
package com.garmenix.project.ui.screens.composables.catalog.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
internal fun VariantStockCaption(stock: Double, inCart: Double, colors: OraSemanticColors) {
    Column(
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Zero or negative stock counts as out of stock and uses the negative color; any positive
        // amount goes through formatQuantity.
        Text(
            text = if (stock <= 0.0) "Out of stock" else "${formatQuantity(stock)} left",
            color = if (stock <= 0.0) colors.negative else colors.muted,
            fontSize = 11.sp,
            lineHeight = 14.sp,
        )
        // With nothing in the cart the second line is left out, so the column shrinks to one line.
        if (inCart > 0.0) {
            Text(
                text = "${formatQuantity(inCart)} in cart",
                color = colors.positive,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 14.sp,
            )
        }
    }
}
