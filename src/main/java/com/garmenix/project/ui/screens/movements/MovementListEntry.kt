/*
 * Models list items as either a section header label or a wrapped movement row.
 */
package com.garmenix.project.ui.screens.movements

sealed interface MovementListEntry {
    data class Header(val label: String) : MovementListEntry
    data class Row(val row: MovementRowUi) : MovementListEntry
}
