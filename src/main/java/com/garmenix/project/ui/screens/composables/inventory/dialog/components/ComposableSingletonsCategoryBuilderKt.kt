/*
 * Holds reusable composable content as top-level lambda values that callers pass into button, icon
 * and list slots. Each value draws a fixed Material icon, and some add a text label or an info
 * row. No state is shared between them. All of them read MaterialTheme colours or typography when
 * they are composed, so they follow whatever theme encloses the call site and must run inside a
 * composition.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The RowScope receiver means only a Row-scoped content slot can invoke this. The icon has no
 * contentDescription because the "New" text beside it already labels the action.
 */
val newTextButtonContent: @Composable RowScope.() -> Unit =
    @Composable
    {
        androidx.compose.material3.Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        // This 4 dp gap keeps the 16 dp icon from touching the label text.
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            "New",
            style = androidx.compose.material3.MaterialTheme.typography.bodySmall
        )
    }

/**
 * This is icon-only content, so the "Edit" description is what accessibility services announce.
 */
val editIcon: @Composable () -> Unit =
    @Composable
    {
        androidx.compose.material3.Icon(
            imageVector = Icons.Filled.Edit,
            contentDescription = "Edit",
            modifier = Modifier.size(16.dp)
        )
    }

val deleteIcon: @Composable () -> Unit =
    @Composable
    {
        // The error tint is taken from the current colour scheme at composition, so it changes
        // with light or dark themes.
        androidx.compose.material3.Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Delete",
            modifier = Modifier.size(16.dp),
            tint = androidx.compose.material3.MaterialTheme.colorScheme.error
        )
    }

/**
 * A null contentDescription makes screen readers skip this icon, so any meaning must come from
 * surrounding content.
 */
val accountTreeIcon: @Composable () -> Unit =
    @Composable
    {
        androidx.compose.material3.Icon(
            imageVector = Icons.Filled.AccountTree,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
    }

val clearIcon: @Composable () -> Unit =
    @Composable
    {
        // At 14 dp this icon is smaller than the 16 dp used by the other icons here.
        androidx.compose.material3.Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Clear",
            modifier = Modifier.size(14.dp)
        )
    }

/**
 * The body is identical to newTextButtonContent, so a change to one does not carry over to the
 * other.
 */
val newTextButtonContentAlt: @Composable RowScope.() -> Unit =
    @Composable
    {
        androidx.compose.material3.Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            "New",
            style = androidx.compose.material3.MaterialTheme.typography.bodySmall
        )
    }

val noSubcategoriesRow: @Composable () -> Unit =
    @Composable
        { ->
            androidx.compose.foundation.layout.Row(
                modifier = androidx.compose.ui.Modifier.padding(12.dp),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(
                    8.dp
                ),
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
            ) {
                androidx.compose.material3.Icon(
                    Icons.Filled.Info,
                    contentDescription = null,
                    modifier = androidx.compose.ui.Modifier.size(20.dp),
                    tint = androidx.compose.material3.MaterialTheme.colorScheme.primary
                )
                // The Material scheme pairs onPrimaryContainer with primaryContainer, so contrast
                // depends on the background the caller places behind this row.
                androidx.compose.material3.Text(
                    text = "No subcategories yet. Create one to continue.",
                    color = androidx.compose.material3.MaterialTheme.colorScheme.onPrimaryContainer,
                    fontStyle = androidx.compose.ui.text.font.FontStyle.Italic,
                    style = androidx.compose.material3.MaterialTheme.typography.bodySmall
                )
            }
        }

val moreOptionsIcon: @androidx.compose.runtime.Composable () -> Unit =
    @androidx.compose.runtime.Composable {
        // "Category options" is the spoken label for this overflow-menu icon.
        androidx.compose.material3.Icon(
            androidx.compose.material.icons.Icons.Filled.MoreVert,
            contentDescription = "Category options",
            modifier = androidx.compose.ui.Modifier.size(16.dp)
        )
    }
