/*
 * Shows one rounded row with a fixed label and the projected cash left after saving, taken from
 * the preview and shown only when the money model has a baseline.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.ui.screens.expense.models.ExpenseFormMoney
import com.garmenix.project.ui.screens.expense.models.ExpenseFormPreview
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun ExpenseCashAfterSection(
    money: ExpenseFormMoney,
    preview: ExpenseFormPreview
) {
    val colors = oraSemanticColors()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.segmentTrack, RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f lets the label take all free width, which pushes the amount to the row's right
        // edge.
        Text(
            "Cash after saving",
            fontSize = 13.sp,
            lineHeight = 17.sp,
            color = colors.text,
            modifier = Modifier.weight(1f)
        )
        // Without a baseline a dash replaces the amount and the negative colour is skipped, even
        // if cashAfter is below zero; with a baseline, a cashAfter of -50 is formatted and tinted
        // with colors.negative.
        Text(
            if (money.hasBaseline) formatCurrency(preview.cashAfter) else "—",
            fontFamily = oraMonoFontFamily(),
            fontSize = 14.sp,
            color = if (money.hasBaseline && preview.cashAfter < 0) colors.negative else colors.text
        )
    }
}
