package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Chevron-pill dropdown trigger.
 *
 * Thin, intention-named alias over [DropdownFilterPill] so call sites read as
 * "this is a dropdown".
 *
 * @param label       the trigger text
 * @param description content description for the pill, defaulting to the label
 * @param height      height of the pill
 */
@Composable
fun DropdownButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    description: String = label,
    height: Dp = 40.dp
) {
    // The caller's modifier comes first, so a height it already sets takes precedence over
    // [height]. The description always replaces the pill's own content description.
    DropdownFilterPill(
        label = label,
        onClick = onClick,
        modifier = modifier
            .height(height)
            .semantics { contentDescription = description },
    )
}
