/*
 * Lists the save choices, each with a button label and two flags: whether to close afterwards and
 * whether to keep entered inputs.
 */
package com.garmenix.project.ui.screens.composables.inventory.models

enum class ProductSaveAction(
    val label: String,
    val closeAfterSave: Boolean,
    val preserveInputs: Boolean
) {
    ADD(
        label = "Save product",
        closeAfterSave = true,
        preserveInputs = false
    ),
    ADD_ANOTHER(
        label = "Save and add another",
        closeAfterSave = false,
        preserveInputs = false
    ),
    /**
     * This is the only choice that keeps inputs, and like ADD_ANOTHER it leaves the form open.
     */
    ADD_DUPLICATE(
        label = "Save and duplicate",
        closeAfterSave = false,
        preserveInputs = true
    )
}
