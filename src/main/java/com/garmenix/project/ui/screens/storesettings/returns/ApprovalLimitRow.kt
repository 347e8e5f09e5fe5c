/*
 * Renders one settings row where a role's refund approval limit is edited. Both modes store the
 * limit as a Double and report changes through the same onLimitChange callback, so the caller
 * holds the value and passes it back in.
 */
package com.garmenix.project.ui.screens.storesettings.returns

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.domain.models.ApprovalMode
import com.garmenix.project.ui.screens.composables.common.NumberStepper
import com.garmenix.project.ui.theme.OraSemanticColors

/** One role's approval limit: a count stepper (items mode) or an amount field otherwise. */
@Composable
fun ApprovalLimitRow(
    roleLabel: String,
    mode: ApprovalMode,
    limit: Double,
    colors: OraSemanticColors,
    onLimitChange: (Double) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Weight 1f gives the label column all the width the control leaves over, which pushes the
        // stepper or field to the row's end.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(roleLabel, color = colors.text, fontSize = 14.sp)
            // The subtitle follows the same mode test as the control below, so the unit text
            // matches the input shown.
            Text(
                if (mode == ApprovalMode.ITEMS) "Items per return" else "Ksh per return",
                color = colors.muted,
                fontSize = 12.sp,
            )
        }
        if (mode == ApprovalMode.ITEMS) {
            // The stepper takes an Int, so toInt truncates the limit (2.7 shows as 2), and
            // onChange converts its Int back to Double.
            NumberStepper(
                value = limit.toInt(),
                min = 1,
                max = 99,
                decreaseLabel = "One item less for $roleLabel",
                increaseLabel = "One item more for $roleLabel",
                colors = colors,
                onChange = { onLimitChange(it.toDouble()) },
            )
        } else {
            // In amount mode the limit goes in unchanged and the callback is forwarded as is.
            ApprovalAmountField(
                amount = limit,
                label = "Refund limit for $roleLabel",
                colors = colors,
                onAmountChange = onLimitChange,
            )
        }
    }
}
