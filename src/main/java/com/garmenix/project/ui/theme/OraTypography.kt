package com.garmenix.project.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable

/** The app's type scale: Material 3 defaults. */
@Composable
fun oraTypography(): Typography = Typography()
