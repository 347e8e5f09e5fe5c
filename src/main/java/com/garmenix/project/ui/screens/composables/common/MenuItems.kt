/*
 * Shared Material 3 dropdown pieces: a styled menu container, uppercase section labels, selectable
 * option rows, action rows, and a Filters trigger that manages whether its menu is open. Callers
 * put MenuSectionLabel, MenuOptionItem and MenuActionItem rows inside the content lambda of
 * MoneyDropdownMenu. Both row types wrap DropdownMenuItem with an 8dp horizontal inset and a 10dp
 * rounded clip, so each row sits as a pill inside the menu's 16dp rounded surface. FiltersDropdown
 * links FiltersButton to MoneyDropdownMenu through one remembered boolean. It hands the menu
 * content a dismiss callback, so choosing an option can close the menu.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.screens.composables.accounts.dashboard.FiltersButton

/**
 * M3 [DropdownMenu] with Money's standard treatment:
 * - surface color, rounded corners, a bounded width so labels
 *   have room to breathe
 */
@Composable
fun MoneyDropdownMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    minWidth: Dp = 240.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier is chained first, and the width bounds come after it. With the default
    // minWidth, the menu ends up between 240dp and 360dp wide.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = modifier
            .widthIn(min = minWidth, max = 360.dp)
            // Caps the height of every dropdown; long ones simply scroll.
            .heightIn(max = 520.dp),
        shape = RoundedCornerShape(16.dp),
        containerColor = MaterialTheme.colorScheme.surface,
        content = content,
    )
}

/** A small caps group label inside a menu. */
@Composable
fun MenuSectionLabel(text: String) {
    // The label is uppercased here, so callers pass normal-case text. The small 4dp bottom padding
    // keeps the label close to the options it heads.
    Text(
        text = text.uppercase(),
        modifier = Modifier.padding(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 0.08.em,
    )
}

/**
 * A reusable, on-theme dropdown option row: tinted pill when selected, check
 * icon on the right, optional supporting line and indent for sub-levels.
 */
@Composable
fun MenuOptionItem(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    supporting: String? = null,
    indent: Dp = 0.dp,
    locked: Boolean = false,
    emphasized: Boolean = false,
    /** Extra controls rendered after the check/lock mark (e.g. a per-item ⋯). */
    trailingContent: (@Composable () -> Unit)? = null,
) {
    // Selected rows get a 12%-alpha primary tint behind them. Unselected rows stay transparent, so
    // the menu surface shows through.
    val pillBg = if (selected)
        MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
    else Color.Transparent
    DropdownMenuItem(
        text = {
            Column(modifier = Modifier.padding(start = indent)) {
                // Locked is checked before selected when picking the colour. A row that is both
                // locked and selected therefore gets muted text but still the SemiBold weight and
                // the check mark.
                Text(
                    label,
                    color = if (locked)
                        MaterialTheme.colorScheme.onSurfaceVariant
                    else if (selected)
                        MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurface,
                    fontWeight = if (selected || emphasized) FontWeight.SemiBold
                    else FontWeight.Normal,
                )
                // The supporting line is composed only when a value is given. Otherwise the row is
                // a single line of text.
                if (supporting != null) {
                    Text(
                        supporting,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        onClick = onClick,
        modifier = Modifier
            .padding(horizontal = 8.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(pillBg),
        trailingIcon = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The selected branch is tested first. A row that is both selected and locked
                // shows only the check, and a row that is neither shows no mark.
                when {
                    selected -> Icon(
                        Icons.Default.Check, null,
                        Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                    // Only the lock icon has a content description. The check icon passes null, so
                    // selection is shown through colour and weight alone.
                    locked -> Icon(
                        Icons.Default.Lock,
                        "Locked on your plan",
                        Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Extra trailing controls are drawn in the same row after any mark, whatever the
                // selected or locked state.
                trailingContent?.invoke()
            }
        },
    )
}

/**
 * The Filters control with a nested [MoneyDropdownMenu]; [menu] receives a
 * callback that closes the menu.
 */
@Composable
fun FiltersDropdown(
    activeCount: Int,
    menu: @Composable ColumnScope.(dismiss: () -> Unit) -> Unit,
) {
    // The open flag is remembered per FiltersDropdown instance. It starts closed, and it is closed
    // again if the composable leaves and re-enters composition.
    var open by remember { mutableStateOf(false) }
    // The Box gives the DropdownMenu the button as its anchor, so the menu opens next to the
    // button.
    Box {
        // The button only opens the menu. Closing comes from the menu's dismiss request or from
        // the callback handed to menu.
        FiltersButton(activeCount) { open = true }
        // The lambda given to menu sets open to false. An item can call it after applying a filter
        // to close the menu in the same step.
        MoneyDropdownMenu(
            expanded = open,
            onDismiss = { open = false },
        ) { menu { open = false } }
    }
}

/**
 * An action row used inside dropdowns. A [DropdownMenuItem] with an optional
 * leading [icon], rendered muted/disabled when [enabled] is false, and using
 * error tint when destructive.
 */
@Composable
fun MenuActionItem(
    label: String,
    onClick: () -> Unit,
    icon: ImageVector? = null,
    destructive: Boolean = false,
    enabled: Boolean = true,
    supporting: String? = null,
) {
    // The disabled case is tested first. A disabled destructive row is drawn in 50%-alpha
    // onSurfaceVariant, not in the error colour.
    val contentColor = when {
        !enabled -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
        destructive -> MaterialTheme.colorScheme.error
        else -> MaterialTheme.colorScheme.onSurface
    }
    // The enabled flag is also passed to DropdownMenuItem, so a disabled row does not respond to
    // clicks, on top of the muted colour.
    DropdownMenuItem(
        text = {
            Column {
                Text(
                    label,
                    color = contentColor,
                    fontWeight = FontWeight.Medium,
                )
                if (supporting != null) {
                    Text(
                        supporting,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        onClick = onClick,
        modifier = Modifier
            .padding(horizontal = 8.dp)
            .clip(RoundedCornerShape(10.dp)),
        leadingIcon = if (icon == null) null else {
            {
                // The icon takes the error tint only when the row is destructive and enabled. In
                // every other case it uses onSurfaceVariant, so a normal action's icon is muted
                // even though its label uses onSurface.
                Icon(
                    icon, null,
                    Modifier.size(18.dp),
                    tint = if (destructive && enabled) contentColor
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
        enabled = enabled,
    )
}
