/*
 * Makes an element toggle the given quick-look state when clicked, with a spoken action label;
 * when disabled, the modifier is returned unchanged.
 */
package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier

fun Modifier.productQuickLookTrigger(
    state: ProductQuickLookState,
    enabled: Boolean,
): Modifier {
    if (!enabled) return this
    return clickable(
        onClickLabel = "Show product details",
        onClick = state::toggle,
    )
}
