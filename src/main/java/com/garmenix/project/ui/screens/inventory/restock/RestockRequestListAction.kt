/*
 * Actions the restock request list accepts: load the requests of a business, open or delete a
 * given request, or clear the current event.
 */
package com.garmenix.project.ui.screens.inventory.restock

import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.ui.utils.UiAction

sealed interface RestockRequestListAction : UiAction {
    data class Load(val businessId: String) : RestockRequestListAction
    data class OpenRequest(val request: RestockRequestDomain) : RestockRequestListAction
    data class DeleteRequest(val request: RestockRequestDomain) : RestockRequestListAction
    data object ConsumeEvent : RestockRequestListAction
}
