/*
 * Holds a business's customer settings, defaulting to an empty id, HIDE order mode and regular
 * spotting off.
 */
package com.garmenix.project.domain.models.supabase

import kotlin.time.Instant

data class CustomerSettingsDomain(
    val businessId: String = "",
    val orderCustomerMode: OrderCustomerMode = OrderCustomerMode.HIDE,
    val spotRegulars: Boolean = false,
    val updatedBy: String? = null,
    val updatedAt: Instant? = null,
)
