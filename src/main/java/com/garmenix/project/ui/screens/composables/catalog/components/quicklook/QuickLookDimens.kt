package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

import androidx.compose.ui.unit.dp

/** Height and inset of the bubble tail triangle. */
val QuickLookTail = 9.dp

/** Corner radius of the bubble body. */
val QuickLookCorner = 20.dp

/** Maximum bubble width. */
val QuickLookMaxWidth = 280.dp

/** Gap between the bubble and the anchor row. */
val QuickLookGap = 6.dp

/** Minimum distance kept between the bubble and the window edges. */
val QuickLookWindowMargin = 12.dp

/** Padding around the bubble's shadow. */
val QuickLookShadowPadding = 12.dp
