/*
 * Lays out the header row of the rail. While expanded, the store avatar and name sit at the start
 * and the menu toggle at the end; when collapsed, only the toggle shows, centred. The expanded
 * flag comes from the caller, and the toggle only reports taps through onToggleExpand, so the
 * header keeps no state of its own.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuOpen
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.StoreLogoAvatar

/** Top of the rail: the store's logo and name, and the toggle that collapses or expands the rail. */
@Composable
fun RailHeaderSection(
    expanded: Boolean,
    businessName: String,
    storeLogoUrl: String?,
    onToggleExpand: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // SpaceBetween pushes the name group to the start and the toggle to the end. Center is
        // used when collapsed, where only the toggle stays visible.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            horizontalArrangement = if (expanded) Arrangement.SpaceBetween else Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Inside a Row, AnimatedVisibility defaults to fading while growing or shrinking
            // horizontally, so the name group eases in and out as the rail changes width.
            AnimatedVisibility(visible = expanded) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    StoreLogoAvatar(name = businessName, logoUrl = storeLogoUrl, size = 32.dp)
                    // A weight without fill lets a long business name ellipsize instead of pushing
                    // the toggle out of the row.
                    Text(
                        businessName,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(start = 8.dp).weight(1f, fill = false),
                    )
                }
            }
            // The icon and its spoken description both follow the state. The auto-mirrored open
            // icon flips in right-to-left layouts.
            IconButton(onClick = onToggleExpand) {
                Icon(
                    if (expanded) Icons.AutoMirrored.Filled.MenuOpen else Icons.Filled.Menu,
                    contentDescription = if (expanded) "Collapse menu" else "Expand menu",
                )
            }
        }
    }
}
