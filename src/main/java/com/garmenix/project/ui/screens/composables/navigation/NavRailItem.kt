/*
 * Draws one entry of the navigation rail from two caller flags. selected sets the tint, the pill
 * behind the row and the label weight. expanded decides whether the label and the trailing slot
 * show, and how the row is aligned. The icon comes from the custom composable when one is given,
 * and otherwise from the outline and filled pair through AnimatedNavIcon. The whole row, pill
 * included, is one click target.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * One rail entry: the outline/filled icon pair (or a custom [icon]), then the label and [trailing]
 * content while the rail is expanded. The selected entry sits on a tinted pill.
 */
@Composable
fun NavRailItem(
    label: String,
    expanded: Boolean,
    selected: Boolean,
    iconSize: Dp,
    onClick: () -> Unit,
    iconOutlined: ImageVector? = null,
    iconFilled: ImageVector? = null,
    icon: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    // The icon and the label share this tint.
    val tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    // Primary at 12% alpha marks the selection; unselected rows get a transparent background that
    // draws nothing.
    val pill = if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f) else Color.Transparent
    // Modifier order matters here. The first padding is a margin outside the pill. Clipping comes
    // before background and clickable, so both the pill and the ripple keep the rounded corners.
    // The last padding insets the content. When collapsed it has no horizontal padding, so the
    // centred icon sits in the middle of the rail.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 2.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(pill)
            .clickable(onClick = onClick)
            .padding(horizontal = if (expanded) 12.dp else 0.dp, vertical = 10.dp),
        horizontalArrangement = if (expanded) Arrangement.Start else Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A custom icon wins over the vector pair. With neither, or with only one of the two
        // vectors, no icon is drawn, because this when has no else.
        when {
            icon != null -> icon()
            iconOutlined != null && iconFilled != null -> AnimatedNavIcon(
                selected = selected,
                outlined = iconOutlined,
                filled = iconFilled,
                contentDescription = label,
                modifier = Modifier.size(iconSize),
                tint = tint,
            )
        }
        // The label slides out from the start edge, fading in over 250 ms and out over 150 ms.
        AnimatedVisibility(
            visible = expanded,
            enter = fadeIn(animationSpec = tween(250)) + expandHorizontally(expandFrom = Alignment.Start),
            exit = fadeOut(animationSpec = tween(150)) + shrinkHorizontally(shrinkTowards = Alignment.Start),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Spacer(Modifier.width(12.dp))
                // A weight without fill lets a long label shrink and ellipsize to make room for
                // the trailing content, without pushing that content to the far edge.
                Text(
                    label,
                    color = tint,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // The gap is added only when there is trailing content, so a plain label gets no
                // extra space at its end.
                if (trailing != null) {
                    Spacer(Modifier.width(8.dp))
                    trailing()
                }
            }
        }
    }
}
