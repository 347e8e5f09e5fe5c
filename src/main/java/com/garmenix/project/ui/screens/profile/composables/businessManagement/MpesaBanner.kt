/*
 * Shows a tappable warning banner about a store's M-Pesa payment setup. One check on the store's
 * M-Pesa status picks both the headline and the action label. The colours come from the theme's
 * warning palette. A tap anywhere on the banner goes to the caller's onClick, and the caller
 * decides when the banner appears.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.MpesaConfigStatus
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun MpesaBanner(store: BusinessDomain, onClick: () -> Unit) {
    val colors = oraSemanticColors()
    // Only PENDING_VERIFICATION counts as pending; every other status value falls through to the
    // "isn't set up" headline and the "Set up" label.
    val pending = store.mpesaConfigStatus == MpesaConfigStatus.PENDING_VERIFICATION
    val shape = RoundedCornerShape(14.dp)
    // Clip comes before background so the fill follows the rounded corners, and clickable comes
    // before padding so the whole padded area, ripple included, reacts to taps inside the shape.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.warningContainer)
            .border(1.dp, colors.warningBorder, shape)
            .clickable(onClick = onClick)
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the texts beside it carry the meaning.
        Icon(
            imageVector = Icons.Default.ErrorOutline,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = colors.warningText,
        )
        // A weight of 1f makes the text column take the leftover width, which pushes the action
        // label to the right edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = if (pending) "M-Pesa is waiting for activation" else "M-Pesa isn't set up",
                color = colors.warningText,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = "Customers can't pay by M-Pesa yet",
                color = colors.warningText,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // This label has no click handler of its own; taps reach onClick through the Row.
        Text(
            text = if (pending) "Check" else "Set up",
            color = colors.warningText,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
