/*
 * Defines exactly two inventory entry modes, SINGLE and BULK, so callers can branch on the chosen
 * mode.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.models

// ==============================================================================
//  ENUMS
// ==============================================================================

enum class InventoryEntryMode {
    SINGLE, BULK
}
