package com.garmenix.project.ui.screens.inventory.restock

import androidx.compose.ui.unit.dp

/**
 * File-private, so changing it affects only uses within this file.
 */
private val RESTOCK_SAVE_BUTTON_MAX_WIDTH = 360.dp
