/*
 * Draws one filter-bar pill. Taps anywhere on it go to onClick, and isActive switches its
 * background, border, text color and label weight between a neutral look and an accent look. The
 * trailing slot shows a dropdown arrow, or a small circular clear button with its own click
 * handler when the pill is active and a clear callback is supplied. All colors come from the
 * single oraSemanticColors read at the top, which every child shares.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Filter-bar pill: label + dropdown affordance on a rounded surface (12dp corners, 1dp card border).
 * Inactive: neutral [oraSemanticColors] `text` / `card` / `cardBorder`. Active: accent treatment + optional
 * clear control when [onClearActive] is set (accent-tinted circle in place of the dropdown arrow).
 */
@Composable
fun DropdownFilterPill(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    /** When true, label uses SemiBold (e.g. All / Filter / Sort). Ignored while [isActive] (always SemiBold). */
    emphasizeLabel: Boolean = false,
    isActive: Boolean = false,
    onClearActive: (() -> Unit)? = null,
) {
    val colors = oraSemanticColors()
    // True only for the combined active + clearable accent pill (see clear circle below).
    val accentClearable = isActive && onClearActive != null
    // fg colors only the label; the leading icon picks its tint separately, so an inactive pill
    // shows muted icons next to full-strength text.
    val fg = if (isActive) colors.accent else colors.text
    // A 15% alpha copy of the accent, so the clear circle is a faint tint drawn over the
    // accentContainer background of the active pill.
    val clearBg = colors.accent.copy(alpha = 0.15f)
    // Passing onClick to Surface makes the whole pill one clickable target. heightIn sets only a
    // 40dp minimum, so taller content can still grow the pill.
    Surface(
        onClick = onClick,
        modifier = modifier.heightIn(min = 40.dp),
        shape = RoundedCornerShape(12.dp),
        color = if (isActive) colors.accentContainer else colors.card,
        border = BorderStroke(1.dp, if (isActive) colors.accent else colors.cardBorder),
    ) {
        // The start inset is 12dp when a leading icon is present and 14dp without one; the end
        // inset is always 10dp because a trailing icon is always drawn.
        Row(
            modifier = Modifier.padding(
                start = if (icon != null) 12.dp else 14.dp,
                top = 8.dp,
                end = 10.dp,
                bottom = 8.dp,
            ),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The leading icon has a null contentDescription, so the label text alone names the
            // pill for accessibility.
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = if (isActive) colors.accent else colors.muted,
                )
            }
            // One line with an ellipsis, so a long label is cut short instead of wrapping.
            Text(
                text = label,
                color = fg,
                fontSize = 14.sp,
                fontWeight = if (isActive || emphasizeLabel) {
                    FontWeight.SemiBold
                } else {
                    FontWeight.Medium
                },
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // If isActive is true but onClearActive is null, this is false and the arrow branch
            // runs instead.
            if (accentClearable) {
                // This clickable sits inside the Surface's clickable, so taps on the circle reach
                // onClearActive and do not also fire the pill's onClick.
                Box(
                    modifier = Modifier
                        .size(18.dp)
                        .background(clearBg, CircleShape)
                        .clickable(
                            role = Role.Button,
                            onClickLabel = "Clear $label",
                            onClick = onClearActive,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The description repeats the action label; for a label of "Size" it reads
                    // "Clear Size".
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Clear $label",
                        modifier = Modifier.size(12.dp),
                        tint = colors.accent,
                    )
                }
            } else {
                // The arrow stays muted even on an active pill and is decorative, with no content
                // description.
                Icon(
                    imageVector = Icons.Default.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = colors.muted,
                )
            }
        }
    }
}
