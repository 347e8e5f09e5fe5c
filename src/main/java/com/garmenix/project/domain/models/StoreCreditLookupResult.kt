/*
 * Closed set of five store credit lookup outcomes, so exhaustive when expressions must cover each.
 */
package com.garmenix.project.domain.models

sealed interface StoreCreditLookupResult {
    data class Found(val credit: StoreCreditBalance) : StoreCreditLookupResult
    
    data object NotFound : StoreCreditLookupResult
    
    /**
     * Holds only a nullable holder name and amount, with no balance.
     */
    data class PendingUpload(
        val holderName: String?,
        val amount: Double
    ) : StoreCreditLookupResult
    
    data object Offline : StoreCreditLookupResult
    
    data class Failed(val message: String) : StoreCreditLookupResult
}
