/*
 * Returns the state's activeBusiness flow unchanged, as a suspend function from BusinessUiState to
 * a flow of a nullable business.
 */
package com.garmenix.project.ui.screens.business

import com.garmenix.project.domain.models.supabase.BusinessDomain
import kotlinx.coroutines.flow.Flow

internal class BusinessScreenModelActiveBusinessFlow :
    suspend (BusinessUiState) -> Flow<BusinessDomain?> {
    override suspend fun invoke(state: BusinessUiState): Flow<BusinessDomain?> = state.activeBusiness
}
