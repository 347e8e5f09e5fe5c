/*
 * Renders a dimmed row, with no click handling, for a discount line that has no discount set. The
 * product name and quantity sit on the left and a fixed "No discount set" note on the right, all
 * inside a rounded, half-transparent outline.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountView
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
internal fun DiscountUnavailableRow(
    discount: CheckoutDiscountView,
    colors: OraSemanticColors
) {
    // Modifier order matters here. The 0.7 alpha fades the whole row, including the border. The
    // border comes before the padding, so the outline hugs the outer edge while the 14/12 dp
    // padding insets the content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(0.7f)
            .border(
                width = 1.dp,
                color = colors.caption.copy(alpha = 0.5f),
                shape = RoundedCornerShape(14.dp)
            )
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all the width the note leaves free, so a long name wraps
        // instead of pushing the note off the row. For example, productName "Shirt" with
        // quantityLabel "2" reads "Shirt ×2".
        Text(
            text = "${discount.productName} ×${discount.quantityLabel}",
            modifier = Modifier.weight(1f),
            color = colors.text,
            fontSize = 14.sp
        )
        Text(
            text = "No discount set",
            color = colors.muted,
            fontSize = 12.sp
        )
    }
}
