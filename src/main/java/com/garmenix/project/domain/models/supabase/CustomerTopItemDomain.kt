package com.garmenix.project.domain.models.supabase

/** A product a customer orders, with its order count and quantity. */
data class CustomerTopItemDomain(
    val productId: String,
    val name: String,
    val orderCount: Int,
    val quantity: Int,
)
