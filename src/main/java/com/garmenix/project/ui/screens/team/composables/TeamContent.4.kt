package com.garmenix.project.ui.screens.team.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.theme.oraSemanticColors

// Warning card asking the current owner to approve or decline stepping down.
@Composable
private fun StepDownRequestBanner(
    from: String,
    modifier: Modifier = Modifier,
    onDecline: () -> Unit,
    onApprove: () -> Unit,
) {
    val colors = oraSemanticColors()
    // The same shape is used for background and border so their corners line up.
    val shape = RoundedCornerShape(12.dp)
    // Background and border come before padding, so the fill and outline cover the padded area.
    // The caller's modifier is applied first.
    Column(
        modifier
            .fillMaxWidth()
            .background(colors.warningContainer, shape)
            .border(1.dp, colors.warningBorder, shape)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            "$from asked you to step down as an owner",
            color = colors.warningText,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            "If you approve, you'll be removed from this business. Nothing changes if you decline.",
            color = colors.warningText,
            style = MaterialTheme.typography.bodySmall,
        )
        // Buttons are packed at the end with 8dp gaps.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
        ) {
            OutlinedButton(onDecline) { Text("Decline") }
            // Approve uses the negative color because approving removes the user from the
            // business. Decline stays outlined as the lower-emphasis choice.
            Button(
                onApprove,
                colors = ButtonDefaults.buttonColors(containerColor = colors.negative),
            ) { Text("Approve") }
        }
    }
}
