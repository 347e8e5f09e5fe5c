/*
 * Draws a switch for whether an expense category counts in profit and, only while it is on, a
 * wrapping set of pills for choosing the period it covers. Both values arrive as parameters, and
 * changes leave only through the two callbacks. The caller must feed the new values back in before
 * the switch or pills visibly change.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.domain.models.supabase.inventory.ExpenseCoverage
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Two plain-language questions: does this cost count toward running the business,
 * and, when it does, which period it usually covers.
 */
@Composable
fun ExpenseCategoryProfitFields(
    countsInProfit: Boolean,
    coverage: ExpenseCoverage,
    onCountsInProfitChange: (Boolean) -> Unit,
    onCoverageChange: (ExpenseCoverage) -> Unit,
) {
    val colors = oraSemanticColors()

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // weight(1f) gives this text column whatever width the switch leaves, so the long help
            // line wraps instead of pushing the switch off the row.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    "Cost of running the business",
                    color = colors.text,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 18.sp,
                )
                Text(
                    "Counts in profit. Turn off for loan repayments, owner withdrawals and stock bought to sell.",
                    color = colors.muted,
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                )
            }
            OraSwitch(countsInProfit, "Cost of running the business", colors) { onCountsInProfitChange(it) }
        }

        // When off, the coverage section is not composed at all, but the coverage value the caller
        // holds is left as it was and reappears when switched back on.
        if (countsInProfit) {
            Text("Usually covers", color = colors.muted, fontSize = 13.sp)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Pills follow the enum's declaration order, and exactly one is marked selected
                // because coverage always equals one entry.
                ExpenseCoverage.entries.forEach { option ->
                    SelectPill(
                        label = option.label,
                        selected = coverage == option,
                        colors = colors,
                        onClick = { onCoverageChange(option) },
                    )
                }
            }
        }
    }
}
