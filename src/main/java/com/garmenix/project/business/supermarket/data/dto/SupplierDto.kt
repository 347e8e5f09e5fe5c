package com.garmenix.project.business.supermarket.data.dto

import kotlinx.serialization.Serializable

/**
 * One row of the suppliers table. Every field has a default, so JSON with missing keys still
 * decodes; property names are the exact JSON keys.
 */
@Serializable
data class SupplierDto(
    val id: String = "",
    val business_id: String = "",
    val name: String = "",
    val contact_person: String = "",
    val email: String = "",
    val phone: String = "",
    val address: String = "",
    val tax_id: String = "",
    val payment_terms: Int = 30,
    val rating: Float? = null,
    val is_active: Boolean = true,
    val notes: String = "",
    val created_at: String = "",
    val updated_at: String = ""
)
