/*
 * Draws one tappable row for a store-settings section: a tinted icon tile, the section title, a
 * one-line summary and an optional chevron. The row keeps no state of its own. The caller supplies
 * the subtitle, whether the row is selected and whether the chevron shows, and taps are passed
 * back only through onClick. The icon comes from an exhaustive when over the section enum, so
 * adding a section value stops compilation until that value is given an icon here.
 */
package com.garmenix.project.ui.screens.storesettings

import androidx.compose.foundation.background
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
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AssignmentReturn
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.storesettings.models.StoreSettingsSection
import com.garmenix.project.ui.theme.OraSemanticColors

/** One row of the section list: icon, title, current summary, and a chevron on phones. */
@Composable
internal fun StoreSettingsSectionItem(
    section: StoreSettingsSection,
    subtitle: String,
    isSelected: Boolean,
    showChevron: Boolean,
    semantic: OraSemanticColors,
    onClick: () -> Unit,
) {
    // The modifier order matters. clip runs before background and clickable, so the selected
    // highlight and the tap ripple both keep the 12dp rounded corners. padding runs after
    // clickable, so the padded area counts as part of the touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (isSelected) semantic.accentContainer else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(semantic.tile),
            contentAlignment = Alignment.Center,
        ) {
            // The when is used as a value, so it must cover every section; there is no else branch
            // to fall back on. contentDescription is null because the title text beside the icon
            // already names the section.
            Icon(
                imageVector = when (section) {
                    StoreSettingsSection.RETURNS -> Icons.Default.AssignmentReturn
                    StoreSettingsSection.RECEIPTS -> Icons.Default.Receipt
                    StoreSettingsSection.PRINTER -> Icons.Default.Print
                    StoreSettingsSection.CATALOG -> Icons.Default.Inventory2
                    StoreSettingsSection.CUSTOMERS -> Icons.Default.People
                },
                contentDescription = null,
                tint = semantic.accent,
                modifier = Modifier.size(20.dp),
            )
        }
        // weight(1f) gives the text column whatever width is left after the 40dp tile and the
        // chevron. A long subtitle is then cut to one line with an ellipsis instead of pushing the
        // chevron out of the row.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(section.title, color = semantic.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(subtitle, color = semantic.muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // When showChevron is false, no space is kept for the chevron, and the text column
        // stretches to the row's end.
        if (showChevron) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = semantic.muted,
            )
        }
    }
}
