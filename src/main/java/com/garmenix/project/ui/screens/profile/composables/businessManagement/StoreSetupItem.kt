/*
 * One setup checklist row: its label, completion flag, action text and optional handler.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

internal data class StoreSetupItem(
    val label: String,
    val done: Boolean,
    val action: String,
    val onClick: (() -> Unit)?,
)
