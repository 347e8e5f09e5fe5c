package com.garmenix.project.ui.screens.productinsights.utils

import androidx.compose.ui.graphics.Color

/** Amber marker of insight rows that need a look (low margin). */
val insightWarningBar = Color(0xFFF59E0B)
