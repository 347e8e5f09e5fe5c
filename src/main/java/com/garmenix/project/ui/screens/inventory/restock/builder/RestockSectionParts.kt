/*
 * Stateless building blocks for the restock builder's sections, from the card that frames a
 * section to the rows that show one order line. Values arrive as parameters, and taps or edits
 * leave through callbacks. The caller therefore owns every value shown and must feed changes back
 * before they appear. The two line layouts assemble the same name-and-stock, stepper and remove
 * pieces and differ only in arrangement, so a change to one piece shows in both.
 */
package com.garmenix.project.ui.screens.inventory.restock.builder

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.inventory.restock.RestockLineUiItem

/** Start indent of the unit chips under a compact line, matching the quantity stepper below the name. */
internal val RESTOCK_COMPACT_INDENT: Dp = 0.dp

/** Outlined card that holds one section of the restock builder. */
@Composable
internal fun RestockSectionCard(
    modifier: Modifier = Modifier,
    contentPadding: Dp = 16.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // fillMaxWidth is chained after the caller's modifier, so the card spans the width it is
    // given. Content runs in a ColumnScope, which lets children use Column-only modifiers such as
    // weight.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Column(modifier = Modifier.padding(contentPadding), content = content)
    }
}

/** Rounded tile with the section's icon. */
@Composable
internal fun RestockSectionIconBadge(icon: ImageVector, containerColor: Color, iconTint: Color) {
    Surface(shape = RoundedCornerShape(10.dp), color = containerColor) {
        // The tile is sized by its content: 8 dp of padding on each side of a 20 dp icon makes a
        // 36 dp square. A null contentDescription marks the icon as decorative for accessibility.
        Icon(icon, contentDescription = null, tint = iconTint, modifier = Modifier.padding(8.dp).size(20.dp))
    }
}

/** Read-only field that shows a value (or its placeholder) and reports taps through [onClick]. */
@Composable
internal fun RestockPickerField(
    label: String,
    value: String,
    placeholder: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    trailingIcon: ImageVector? = null,
    tint: Color = MaterialTheme.colorScheme.primary,
) {
    // Passing onClick makes the whole Surface the tap target. There is no text input, so the shown
    // value changes only when the caller passes a new one after onClick.
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Icon(icon, contentDescription = null, tint = tint)
            Column(modifier = Modifier.weight(1f)) {
                Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // ifBlank also catches whitespace-only values, and the color check uses the same
                // isBlank test, so the placeholder is always drawn in the muted color.
                Text(
                    text = value.ifBlank { placeholder },
                    style = MaterialTheme.typography.bodyLarge,
                    color = if (value.isBlank()) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                )
            }
            // The trailing icon is optional and, unlike the leading one, ignores the tint
            // parameter.
            if (trailingIcon != null) Icon(trailingIcon, contentDescription = null)
        }
    }
}

/** Free-text notes field of the builder. */
@Composable
internal fun RestockNotesField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    tint: Color = MaterialTheme.colorScheme.primary,
) {
    // The field is fully controlled and shows only value. If onValueChange does not lead to a new
    // value being passed back, typing has no visible effect.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(label) },
        placeholder = { Text(placeholder) },
        leadingIcon = { Icon(icon, contentDescription = null, tint = tint) },
        shape = RoundedCornerShape(12.dp),
    )
}

/** Wide row: name and stock, then the quantity stepper and the remove button. */
@Composable
internal fun RestockLineItemSummary(line: RestockLineUiItem, onQtyChange: (Double) -> Unit, onRemove: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // weight(1f) lets the name and stock take whatever space is left after the stepper and
        // remove button get their natural widths.
        RestockLineItemNameAndStock(line = line, modifier = Modifier.weight(1f))
        RestockQuantityStepper(value = line.orderQty, onValueChange = onQtyChange)
        RestockRemoveLineButton(productName = line.productName, onRemove = onRemove)
    }
}

/** Compact row: name, stock and remove button on top, the quantity stepper below. */
@Composable
internal fun RestockLineItemCompactSummary(line: RestockLineUiItem, onQtyChange: (Double) -> Unit, onRemove: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Top alignment keeps the remove button level with the first line of the name when the
        // name wraps.
        Row(verticalAlignment = Alignment.Top) {
            RestockLineItemNameAndStock(line = line, modifier = Modifier.weight(1f))
            RestockRemoveLineButton(productName = line.productName, onRemove = onRemove)
        }
        // The stepper's start inset comes from RESTOCK_COMPACT_INDENT, so changing that constant
        // moves the stepper relative to the name above.
        Box(modifier = Modifier.padding(start = RESTOCK_COMPACT_INDENT)) {
            RestockQuantityStepper(value = line.orderQty, onValueChange = onQtyChange)
        }
    }
}
