package com.garmenix.project.ui.screens

import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.business.BusinessUiState
import kotlinx.coroutines.flow.first

/**
 * Suspends until the [BusinessScreenModel] has a business ID set
 * ([BusinessUiState.businessId] is non-null).
 */
private suspend fun awaitBusinessIdSet(
    businessScreenModel: BusinessScreenModel,
): BusinessUiState {
    // Only the first state with a non-null id is returned; later id changes go unobserved.
    return businessScreenModel.state.first { it.businessId != null }
}
