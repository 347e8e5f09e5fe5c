/*
 * Pairs an attribute name with its values as one text field.
 */
package com.garmenix.project.ui.screens.composables.inventory.models

data class VariantAttributeDraft(
    val name: String = "",
    val valuesText: String = ""
)
