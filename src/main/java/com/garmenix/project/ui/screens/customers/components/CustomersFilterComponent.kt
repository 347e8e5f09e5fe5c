/*
 * Renders a horizontally scrollable row of pill-shaped chips, one for each CustomerFilter entry in
 * declaration order, and reports taps through onSelect. It keeps no selection state of its own, so
 * the caller must pass the updated selected value back for the highlight to move.
 */
package com.garmenix.project.ui.screens.customers.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.customers.CustomerFilter
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun CustomersFilterComponent(
    selected: CustomerFilter,
    onSelect: (CustomerFilter) -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = oraSemanticColors()
    // Horizontal scrolling lets the chips run past narrow screens instead of being squeezed, and
    // the remembered scroll state keeps the position across recompositions.
    Row(
        modifier = modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Since entries are compared by equality with selected, exactly one chip renders as
        // active.
        CustomerFilter.entries.forEach { entry ->
            val active = entry == selected
            // A 999.dp radius exceeds half the 36.dp height, so the ends are fully round. Tapping
            // the already active chip still calls onSelect.
            Surface(
                shape = RoundedCornerShape(999.dp),
                color = if (active) colors.accent else colors.card,
                border = if (active) null else BorderStroke(1.dp, colors.cardBorder),
                modifier = Modifier.height(36.dp),
                onClick = { onSelect(entry) }
            ) {
                Box(
                    modifier = Modifier.padding(horizontal = 14.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The text colour follows the fill, onAccent on accent and text on card, so
                    // the label stays readable in both states.
                    Text(
                        text = entry.label,
                        color = if (active) colors.onAccent else colors.text,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}
