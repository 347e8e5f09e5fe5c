/*
 * Draws a stock-alert mute row whose state the caller owns: the row shows the `muted` flag it is
 * given and reports toggles through `onMutedChange`. The bell icon and the label both switch on
 * that same flag.
 */
package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.NotificationsOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.screens.expense.form.OraSwitch
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * A row with a bell icon, a label and a switch that mutes stock alerts until restock.
 * The icon and the label text follow the [muted] state.
 */
@Composable
fun StockAlertsMuteSection(
    muted: Boolean,
    onMutedChange: (Boolean) -> Unit
) {
    // Looked up once so the icon, the text and the switch share one color set.
    val oraColors = oraSemanticColors()
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description, so the text beside it and the switch label carry
        // the meaning.
        Icon(
            imageVector = if (muted) Icons.Outlined.NotificationsOff else Icons.Outlined.Notifications,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = oraColors.muted
        )
        // The visible text changes with the state, but the switch label below stays fixed.
        Text(
            text = if (muted) "Stock alerts muted until restock" else "Mute stock alerts",
            color = oraColors.muted,
            fontSize = 13.sp,
            lineHeight = 18.sp
        )
        // The new state shows only after the caller passes back an updated `muted`.
        OraSwitch(
            checked = muted,
            label = "Mute stock alerts",
            colors = oraColors,
            onChange = onMutedChange
        )
    }
}
