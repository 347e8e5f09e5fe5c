/*
 * Copies each emitted flag into the screen state's isProductQuickLookEnabled, replacing the
 * previous value every time.
 */
package com.garmenix.project.ui.screens.user

import kotlinx.coroutines.flow.FlowCollector

private class ProductQuickLookCollector(
    private val owner: UserScreenModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        owner.updateState { it.copy(isProductQuickLookEnabled = value) }
    }
}
