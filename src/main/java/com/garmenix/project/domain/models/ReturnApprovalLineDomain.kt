package com.garmenix.project.domain.models

/** One order line of a return request: how much comes back, its refund [value] and where it goes. */
data class ReturnApprovalLineDomain(
    val orderItemId: String,
    val productId: String,
    val variantId: String? = null,
    val name: String,
    val quantity: Double,
    val value: Double,
    val disposition: ReturnDisposition,
    val isService: Boolean = false,
)
