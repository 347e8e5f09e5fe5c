/*
 * Draws a labelled block of the given top items as rounded chips that wrap across lines, each chip
 * showing an item's name and its order count.
 */
package com.garmenix.project.ui.screens.customers.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.domain.models.supabase.CustomerTopItemDomain
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun CustomerProfileItemsSection(items: List<CustomerTopItemDomain>) {
    // These colours are read once and shared by the label and every chip, so they all follow the
    // same theme.
    val colors = oraSemanticColors()

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SheetSectionLabel("Usually buys", colors)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Makes one chip per item, in list order. For example, name Shirt with orderCount 3
            // reads "Shirt · 3×". An empty list still shows the label above an empty row.
            items.forEach { item ->
                Text(
                    text = "${item.name} · ${item.orderCount}×",
                    modifier = Modifier
                        .background(colors.tile, RoundedCornerShape(8.dp))
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    color = colors.text,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
