/*
 * Holds one customer record of a business, either a person or a company, with derived properties
 * for a company check and a display contact name.
 */
package com.garmenix.project.domain.models.supabase

import kotlin.time.Instant

data class CustomerDomain(
    val customerId: String = "",
    val businessId: String = "",
    val fullName: String = "",
    val email: String = "",
    val phone: String = "",
    val loyaltyPoints: Int = 0,
    val isRegular: Boolean = false,
    val regularSource: RegularSource? = null,
    val createdBy: String? = null,
    val createdAt: Instant? = null,
    val updatedAt: Instant? = null,
    val isActive: Boolean = true,
    val isSynced: Boolean = true,
    val customerType: CustomerType = CustomerType.INDIVIDUAL,
    val companyName: String = "",
    val contactFirstName: String = "",
    val contactLastName: String = "",
) {
    val isCompany: Boolean get() = customerType == CustomerType.COMPANY

    /**
     * Joins only the non-blank first and last names with one space, so ("Ann", "") gives "Ann",
     * and two blank names give an empty string.
     */
    val contactName: String
        get() = listOf(contactFirstName, contactLastName)
            .filter { it.isNotBlank() }
            .joinToString(" ")
}
