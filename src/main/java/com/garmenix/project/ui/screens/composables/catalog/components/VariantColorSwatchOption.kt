/*
 * Draws one selectable color chip for a product variant: a 40dp circle filled with the swatch
 * color, the title-cased label, and a stock caption from VariantStockCaption. Selection state
 * belongs to the caller; this code only reflects it through border width, border and label color,
 * and a checkmark, and reports taps through onClick. An out-of-stock variant is dimmed and cannot
 * be tapped.
 */
package com.garmenix.project.ui.screens.composables.catalog.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.ui.theme.OraSemanticColors

/* ── Color Swatch Option ── */

@Composable
fun VariantColorSwatchOption(
    label: String,
    swatch: Color,
    stock: Double,
    inCart: Double,
    selected: Boolean,
    colors: OraSemanticColors,
    onClick: () -> Unit
) {
    // Any stock at or below zero, negative included, counts as out of stock; for example, stock
    // 0.0 gives alpha 0.45 and disables clicking, so onClick never fires.
    val outOfStock = stock <= 0.0
    // The RadioButton role plus the selected semantics let accessibility services announce this
    // chip as one option in a group. Tapping does not flip selected here; the caller must update
    // it.
    Column(
        modifier = Modifier
            .widthIn(min = 64.dp)
            .alpha(if (outOfStock) 0.45f else 1f)
            .clickable(enabled = !outOfStock, onClick = onClick, role = Role.RadioButton, onClickLabel = null)
            .semantics { this.selected = selected },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        // Swatch circle
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(swatch)
                .border(
                    width = if (selected) 3.dp else 1.dp,
                    color = if (selected) colors.accent else colors.cardBorder,
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            // The checkmark appears only on the selected chip, on top of the thicker accent
            // border.
            if (selected) {
                // Checkmark with contrast-aware tint
                val luminance = swatch.luminance()
                // Luminance runs from 0 to 1, so white (1.0) gets a black check and a dark swatch
                // such as navy gets a white one. It has no content description because selection
                // is already exposed through semantics.
                Icon(
                    Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = if (luminance > 0.5f) Color.Black else Color.White
                )
            }
        }
        // Label
        Text(
            toTitleCase(label),
            color = if (selected) colors.accent else colors.text,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
        // Stock caption
        VariantStockCaption(stock, inCart, colors)
    }
}
