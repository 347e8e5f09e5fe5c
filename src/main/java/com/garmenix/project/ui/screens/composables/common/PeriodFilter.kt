/*
 * Builds the rows of a period dropdown menu in Compose: one composable draws every preset as a
 * row, grouped with dividers, and the other draws a final custom-range row. The caller passes the
 * current selection and today's date. A preset row is active when its selection equals the current
 * one, and the custom row is active when PeriodResolver finds no preset for the selection. Clicks
 * and hover changes go back through callbacks, and the caller owns all state changes. Locked rows
 * still call onPresetSelected when clicked; only their look changes.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.background
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.PeriodPreset
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.utils.PeriodResolver
import com.garmenix.project.ui.utils.label
import com.garmenix.project.ui.utils.shortHint
import kotlinx.datetime.LocalDate

/**
 * Per-preset dropdown rows. Presets are grouped by their group with a divider between groups.
 * Each row shows the preset label, a muted short-date hint, a check on the active row, and a
 * lock glyph on locked rows. Hover changes of each row are reported via [onPresetHoverChange].
 */
@Composable
fun PeriodPresetItems(
    presets: List<PeriodPreset>,
    selection: PeriodSelection,
    today: LocalDate,
    isLocked: (PeriodSelection) -> Boolean,
    onPresetSelected: (PeriodPreset) -> Unit,
    onPresetHoverChange: (PeriodPreset, Boolean) -> Unit = { _, _ -> },
) {
    // groupBy keeps groups in the order their first preset appears and keeps list order within
    // each group. For example, presets in groups A, B, A give both A rows first, then the B row.
    val grouped = presets.groupBy { it.group }.values

    grouped.forEachIndexed { index, group ->
        if (index > 0) {
            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
        }

        group.forEach { preset ->
            val selected = preset.selection == selection
            val locked = isLocked(preset.selection)
            // Each row keeps its own interaction source across recompositions. It is handed to
            // hoverable on the row below, which is what makes hovered track that row.
            val interactionSource = remember { MutableInteractionSource() }
            val hovered by interactionSource.collectIsHoveredAsState()
            // The effect restarts each time hovered changes. The callback therefore runs once with
            // false when the row first appears, then on every pointer enter and exit.
            LaunchedEffect(hovered) { onPresetHoverChange(preset, hovered) }

            // The active row gets a 12% primary tint, clipped to the rounded shape after the
            // horizontal inset.
            DropdownMenuItem(
                text = {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = preset.label(),
                            color = when {
                                // locked is checked before selected, so a locked active row gets
                                // muted text color but keeps the semibold weight.
                                locked -> MaterialTheme.colorScheme.onSurfaceVariant
                                selected -> MaterialTheme.colorScheme.primary
                                else -> MaterialTheme.colorScheme.onSurface
                            },
                            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                            modifier = Modifier.weight(1f, fill = false),
                        )
                        // The date hint is shown only when shortHint returns a value for today;
                        // otherwise the row shows just the label.
                        preset.shortHint(today)?.let { hint ->
                            Text(
                                text = hint,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                },
                onClick = { onPresetSelected(preset) },
                trailingIcon = {
                    when {
                        // Lock takes precedence over the check, so a row that is both locked and
                        // active shows only the lock. A row that is neither has no trailing icon.
                        locked -> Icon(
                            Icons.Default.Lock,
                            contentDescription = "Locked on your plan",
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )

                        selected -> Icon(
                            Icons.Default.Check,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    }
                },
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(
                        if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f) else Color.Transparent,
                    )
                    .hoverable(interactionSource),
            )
        }
    }
}

/** Trailing "Custom range…" row in the preset dropdown. */
@Composable
fun PeriodCustomRangeItem(selection: PeriodSelection, today: LocalDate, onClick: () -> Unit) {
    // The custom row counts as active when the selection matches no preset, for example a range
    // picked by hand.
    val isCustom = PeriodResolver.presetOf(selection) == null
    DropdownMenuItem(
        text = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Custom range…",
                    color = if (isCustom) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurface
                    },
                    fontWeight = if (isCustom) FontWeight.SemiBold else FontWeight.Normal,
                )
                if (isCustom) {
                    // Shows the current selection's own label, relative to today, only while a
                    // custom range is active.
                    Text(
                        text = selection.label(today),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        },
        onClick = onClick,
        trailingIcon = {
            if (isCustom) {
                // Uses the same check icon, size and tint as an active preset row, so both kinds
                // of active row look alike.
                Icon(
                    Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
        },
        modifier = Modifier
            .padding(horizontal = 8.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(
                if (isCustom) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f) else Color.Transparent,
            ),
    )
}
