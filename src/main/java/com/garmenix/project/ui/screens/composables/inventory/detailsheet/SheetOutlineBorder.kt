package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** Thin outline of the secondary buttons in the item details sheet. */
@Composable
internal fun sheetOutlineBorder(): BorderStroke = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
