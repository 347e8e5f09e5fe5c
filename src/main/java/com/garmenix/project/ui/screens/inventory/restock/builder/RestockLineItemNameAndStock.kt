/*
 * Renders one restock line as its product name stacked above a stock indicator in a top-aligned
 * column. Stock at or below zero shows an empty error-colored rounded surface in place of text;
 * any positive stock shows a single-line label in a monospaced font.
 */
package com.garmenix.project.ui.screens.inventory.restock.builder

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.composables.catalog.components.sellingUnitStockLabel
import com.garmenix.project.ui.screens.inventory.restock.RestockLineUiItem
import com.garmenix.project.ui.theme.oraMonoFontFamily

@Composable
internal fun RestockLineItemNameAndStock(
    line: RestockLineUiItem,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The name may wrap to two lines, then is cut with an ellipsis.
        Text(
            text = line.productName,
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )

        // This 4 dp gap comes before the stock indicator in both branches.
        Spacer(modifier = Modifier.size(4.dp))

        // Negative stock also takes this branch, so -3.0 looks the same as 0.0.
        if (line.currentStock <= 0.0) {
            // RoundedCornerShape(50) rounds corners by 50 percent; the content lambda is empty, so
            // nothing is drawn inside.
            Surface(
                shape = RoundedCornerShape(50),
                color = MaterialTheme.colorScheme.errorContainer
            ) {}
        } else {
            // Prefer the order unit's label; fall back to the plain quantity
            val stockLabel = line.orderUnit?.let { unit ->
                sellingUnitStockLabel(line.currentStock, line.baseUnit, unit)
            } ?: ("${formatQuantity(line.currentStock)} in stock")

            // With no order unit and stock 12.0, this shows formatQuantity(12.0) followed by " in
            // stock".
            Text(
                text = stockLabel,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontFamily = oraMonoFontFamily(),
            )
        }
    }
}
