/*
 * Pairs a service product with a price, optional details and an optional target item id.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

data class PendingServiceAttachment(
    val service: ProductDomain,
    val targetItemId: String?,
    val price: Double,
    val details: String?
)
