/*
 * Requests the regular orders screen can send: observe one business, mark a regular order started,
 * or consume the pending event.
 */
package com.garmenix.project.ui.screens.catalog.regular

import com.garmenix.project.ui.utils.UiAction

sealed interface CatalogRegularOrdersAction : UiAction {
    data class Observe(val businessId: String) : CatalogRegularOrdersAction
    data class MarkStarted(val regularOrderId: String) : CatalogRegularOrdersAction
    data object ConsumeEvent : CatalogRegularOrdersAction
}
