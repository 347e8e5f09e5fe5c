/*
 * Suspends on the business screen model's state flow until a state with businessesFetched true
 * arrives, then returns it.
 */
package com.garmenix.project.ui.screens

import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.business.BusinessUiState
import kotlinx.coroutines.flow.first

/**
 * Suspends until [BusinessUiState.businessesFetched] becomes `true` in the
 * [BusinessScreenModel] state.
 */
private suspend fun awaitBusinessesFetched(
    businessScreenModel: BusinessScreenModel,
): BusinessUiState {
    // Collection stops at the first match, so later state changes are not seen here.
    return businessScreenModel.state.first { it.businessesFetched }
}
