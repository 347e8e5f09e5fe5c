package com.garmenix.project.domain.models

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

/**
 * A return policy together with the products it applies to.
 */
data class ReturnPolicySource(
    val policy: ReturnPolicyDomain,
    val products: List<ProductDomain>
)
