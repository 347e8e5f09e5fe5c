/*
 * Shows a payment total centred under a small muted "Total" label, with a "KSh" prefix beside the
 * amount that formatCurrency produces, both in a monospaced font.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

@Composable
fun PaymentSuccessTotal(total: Double, colors: OraSemanticColors) {
    // The mono font family is read once here and shared by the prefix and the amount, so both
    // texts use the same face.
    val mono = oraMonoFontFamily()
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Total", color = colors.muted, fontSize = 13.sp)
        // Both children use alignByBaseline, so the 16sp prefix sits on the text baseline of the
        // 34sp amount rather than on the row's bottom edge; the Bottom alignment only places
        // children that have no baseline alignment.
        Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                "KSh",
                modifier = Modifier.alignByBaseline(),
                color = colors.muted,
                fontSize = 16.sp,
                fontFamily = mono
            )
            Text(
                formatCurrency(total),
                modifier = Modifier.alignByBaseline(),
                color = colors.text,
                fontSize = 34.sp,
                lineHeight = 40.sp,
                fontFamily = mono,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
