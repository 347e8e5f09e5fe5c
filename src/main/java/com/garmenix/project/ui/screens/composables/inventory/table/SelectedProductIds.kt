package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.runtime.MutableState

/** Reads the table's selected product ids at the moment of the call. */
internal fun readSelectedProductIds(state: MutableState<Set<String>>): Set<String> = state.value

/** Replaces the table's selected product ids. */
internal fun writeSelectedProductIds(state: MutableState<Set<String>>, ids: Set<String>) {
    state.value = ids
}
