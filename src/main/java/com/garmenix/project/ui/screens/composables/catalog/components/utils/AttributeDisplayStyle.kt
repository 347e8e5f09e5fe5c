package com.garmenix.project.ui.screens.composables.catalog.components.utils

/** The display families every attribute resolves to, chosen independent of attribute names. */
enum class AttributeDisplayStyle {
    COLOR_SWATCH,
    COMPACT_GRID,
    /**
     * Fallback for mixed values and for lists with no non-blank value.
     */
    TEXT_CHIPS,
}
