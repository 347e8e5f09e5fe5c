/*
 * Declares the contract for observing one business's money-in-hand snapshot as a stream.
 */
package com.garmenix.project.domain.usecases.money

import kotlinx.coroutines.flow.Flow

interface MoneyInHandUseCase {
    fun observe(businessId: String): Flow<MoneyInHandSnapshot>
}
