/*
 * Builds a live return policy view for a business by combining its stored policy with its product
 * list. It emits again whenever either source changes.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.ReturnPolicySource
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnPolicyLocalRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class ReturnPolicyDataUseCaseImpl(
    private val returnPolicyLocal: ReturnPolicyLocalRepository,
    private val productLocal: ProductLocalRepository
) : ReturnPolicyDataUseCase {

    /**
     * Combine emits only after both flows have produced a value. Raw materials and expenses are
     * dropped, and the rest are sorted by lowercase name, so "apple" precedes "Banana".
     */
    override fun observe(businessId: String): Flow<ReturnPolicySource> =
        combine(
            returnPolicyLocal.observePolicy(businessId),
            productLocal.observeProductsByBusinessId(businessId)
        ) { policy, products ->
            ReturnPolicySource(
                policy,
                products
                    .filterNot { it.isRawMaterial || it.isExpense }
                    .sortedBy { it.name.lowercase() }
            )
        }
}
