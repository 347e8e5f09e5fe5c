/*
 * Shows the product quick look setting as a bordered card with a title, an on/off summary and an
 * info icon. The card only reports taps through onInfoClick. Whether the feature is on is passed
 * in and shown as text, and nothing in this composable changes it.
 */
package com.garmenix.project.ui.screens.storesettings.catalog

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.OraSemanticColors

/** The quick look row: its title, whether it is on, and a tap that opens the info sheet. */
@Composable
fun ProductQuickLookSettingItem(
    enabled: Boolean,
    colors: OraSemanticColors,
    onInfoClick: () -> Unit,
) {
    // The whole Surface is the click target, so a tap anywhere on the card, not just on the icon,
    // calls onInfoClick. The card has no switch, so a tap never flips enabled.
    Surface(
        onClick = onInfoClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text("Product quick look", color = colors.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                // enabled only chooses between the two summary strings. The card looks and behaves
                // the same in both states.
                Text(
                    if (enabled) "On: tap a product's picture to see its details" else "Off",
                    color = colors.muted,
                    fontSize = 12.sp,
                )
            }
            // This icon has a content description, unlike the decorative icons elsewhere, so
            // accessibility tools can read the card's purpose.
            Icon(Icons.Outlined.Info, contentDescription = "About quick look", tint = colors.accent)
        }
    }
}
