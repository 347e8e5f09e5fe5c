/*
 * Draws a rounded, bordered, clickable download button that can show a text label beside its icon.
 * All colors come from the theme's semantic palette. The accessible name is set from description
 * on the whole button rather than on the icon, so screen readers announce one label.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun ExportButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    showLabel: Boolean = true,
    label: String = "Export",
    description: String = "Export to Excel",
    height: Dp = 44.dp
) {
    // Card, border, icon and text colors all come from this one palette lookup.
    val semantic = oraSemanticColors()
    // Surface with onClick makes the whole rounded area the click target, and the caller's
    // modifier is applied before the fixed height.
    Surface(
        onClick = onClick,
        modifier = modifier
            .height(height)
            .semantics { contentDescription = description },
        shape = RoundedCornerShape(14.dp),
        color = semantic.card,
        border = BorderStroke(1.dp, semantic.cardBorder)
    ) {
        // Icon-only mode trims the horizontal padding from 14dp to 12dp.
        Row(
            modifier = Modifier.padding(horizontal = if (showLabel) 14.dp else 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A null description keeps the icon silent, because the Surface semantics already
            // carry description.
            Icon(
                imageVector = Icons.Default.Download,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = semantic.text
            )
            // With showLabel false, label is not drawn and only description identifies the button.
            if (showLabel) {
                Text(
                    text = label,
                    color = semantic.text,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
