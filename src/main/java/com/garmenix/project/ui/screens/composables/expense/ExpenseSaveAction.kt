/*
 * Lists the ways an expense can be saved. Each one pairs a button label with whether the form
 * closes and whether the entered values are kept.
 */
package com.garmenix.project.ui.screens.composables.expense

enum class ExpenseSaveAction(
    val label: String,
    val closeAfterSave: Boolean,
    val preserveInputs: Boolean
) {
    ADD(label = "Save expense", closeAfterSave = true, preserveInputs = false),
    ADD_ANOTHER(label = "Save and add another", closeAfterSave = false, preserveInputs = false),
    ADD_DUPLICATE(label = "Save and duplicate", closeAfterSave = false, preserveInputs = true)
}
