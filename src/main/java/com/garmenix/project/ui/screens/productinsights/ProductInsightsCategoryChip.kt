package com.garmenix.project.ui.screens.productinsights

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garmenix.project.ui.screens.composables.common.DropdownFilterPill

/** Active-category pill; the chip doubles as the clear affordance. */
@Composable
fun ProductInsightsCategoryChip(
    category: String,
    onClear: () -> Unit,
    modifier: Modifier = Modifier,
) = DropdownFilterPill(
    label = category,
    onClick = onClear,
    modifier = modifier,
    isActive = true,
    onClearActive = onClear,
)
