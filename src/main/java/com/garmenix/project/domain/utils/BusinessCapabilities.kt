package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.supabase.BusinessType

/**
 * Whether a business of this type uses raw materials: only restaurant and
 * manufacturing stores do.
 */
fun BusinessType.usesRawMaterials(): Boolean =
    this == BusinessType.RestaurantStore || this == BusinessType.ManufacturingStore
