/*
 * Pairs a chip's visible label with the callback that clears it.
 */
package com.garmenix.project.ui.screens.composables.accounts.dashboard

data class FilterChipUi(
    val label: String,
    val onClear: () -> Unit,
)
