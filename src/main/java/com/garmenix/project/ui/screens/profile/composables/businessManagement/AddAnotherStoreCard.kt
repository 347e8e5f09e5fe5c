/*
 * Draws a full-width card row that invites the user to add another store. The canAddBusiness flag
 * swaps the icon and subtitle between an add prompt and a Pro-plan lock message. The tap is not
 * gated by the flag: tapping anywhere on the row always calls onAddStore.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddBusiness
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun AddAnotherStoreCard(canAddBusiness: Boolean, onAddStore: () -> Unit) {
    val colors = oraSemanticColors()
    val shape = RoundedCornerShape(14.dp)
    // Clip comes before background and clickable so the fill and the touch ripple follow the
    // rounded corners. Padding comes after clickable, so the padded area is part of the touch
    // target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, colors.cardBorder, shape)
            .clickable(onClick = onAddStore)
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 44dp tile with a centered 22dp icon leaves 11dp of accent fill on each side.
        Box(
            modifier = Modifier
                .size(44.dp)
                .background(colors.accentContainer, RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // The content description is null, so screen readers describe the row from its texts
            // alone.
            Icon(
                imageVector = if (canAddBusiness) Icons.Default.AddBusiness else Icons.Default.Lock,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = colors.accent,
            )
        }

        // Weight 1f gives this column all the width left after the tile and spacing, which keeps
        // the trailing label at the end edge.
        Column(Modifier.weight(1f)) {
            Text(
                text = "Run another shop?",
                color = colors.text,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = if (canAddBusiness) "Add it and switch between them" else "Adding more stores comes with the Pro plan",
                color = colors.muted,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // This label stays the same in both states.
        Text(
            text = "Add store",
            color = colors.accent,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
