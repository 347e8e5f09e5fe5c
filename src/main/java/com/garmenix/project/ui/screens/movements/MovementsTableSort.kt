package com.garmenix.project.ui.screens.movements

/** Sort state of the movement table: the sorted column index and direction.
  * Defaults to column 0, descending. */
internal data class MovementsTableSort(
    val column: Int = 0,
    val ascending: Boolean = false,
)
