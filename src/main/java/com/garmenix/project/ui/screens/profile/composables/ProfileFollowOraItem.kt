package com.garmenix.project.ui.screens.profile.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.composables.common.OraSocialLinks

/**
 * One tint serves both the icon color and the tile background at 15% alpha, so changing it
 * recolors both together.
 */
private val FollowOraTint = Color(0xFFEC4899)

/**
 * Profile row with a tinted icon tile, a title and muted description, followed by the social links.
 * Sizes and spacing grow on desktop.
 */
@Composable
fun ProfileFollowOraItem(isDesktop: Boolean) {
    // Top alignment keeps the icon tile level with the title line while the text column grows
    // taller with the links beneath it.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(vertical = if (isDesktop) 14.dp else 10.dp),
        horizontalArrangement = Arrangement.spacedBy(if (isDesktop) 16.dp else 12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Clipping comes before the background, so the tint fills only the rounded shape; swapping
        // the two would paint square corners.
        Box(
            modifier =
                Modifier
                    .size(if (isDesktop) 48.dp else 40.dp)
                    .clip(RoundedCornerShape(if (isDesktop) 10.dp else 8.dp))
                    .background(FollowOraTint.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is half the tile's edge in both modes (24 of 48 dp, 20 of 40 dp). It has no
            // content description because the title text beside it carries the meaning.
            Icon(
                imageVector = Icons.Outlined.Campaign,
                contentDescription = null,
                modifier = Modifier.size(if (isDesktop) 24.dp else 20.dp),
                tint = FollowOraTint,
            )
        }
        // The weight gives this column all the width left after the tile and the spacing, so long
        // text wraps instead of pushing past the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(if (isDesktop) 4.dp else 2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Follow Ora",
                style =
                    if (isDesktop) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Medium,
            )
            // The onSurfaceVariant color mutes this line against the onSurface title above.
            Text(
                text = "Tips, new features and service updates",
                style =
                    if (isDesktop) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The 8 dp top padding adds to the column's spacing, so the links sit 12 dp below the
            // description on desktop and 10 dp otherwise.
            OraSocialLinks(modifier = Modifier.padding(top = 8.dp))
        }
    }
}
