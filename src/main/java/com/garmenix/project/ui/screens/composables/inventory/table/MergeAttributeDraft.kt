/*
 * One attribute row in a merge form, with name and values kept as raw text.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

internal data class MergeAttributeDraft(
    val key: String,
    val name: String = "",
    val valuesText: String = "",
)
