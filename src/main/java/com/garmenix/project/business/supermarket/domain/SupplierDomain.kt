package com.garmenix.project.business.supermarket.domain

/**
 * Domain entity for suppliers
 */
data class SupplierDomain(
    val id: String = "",
    val businessId: String = "",
    val name: String = "",
    val contactPerson: String = "",
    val email: String = "",
    val phone: String = "",
    val address: String = "",
    val taxId: String = "",
    val paymentTerms: Int = 30,
    val rating: Float? = null,
    val isActive: Boolean = true,
    val notes: String = "",
    val createdAt: String = "",
    val updatedAt: String = ""
)
