/*
 * Switches the bulk category editor between its VIEW and EDIT states.
 */
package com.garmenix.project.ui.screens.composables.inventory.bulkedit.models

enum class CategoryBulkEditorMode {
    VIEW,
    EDIT
}
