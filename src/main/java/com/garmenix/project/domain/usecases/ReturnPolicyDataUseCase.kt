/*
 * Defines a stream of return policy data for one business.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.ReturnPolicySource
import kotlinx.coroutines.flow.Flow

interface ReturnPolicyDataUseCase {
    fun observe(businessId: String): Flow<ReturnPolicySource>
}
