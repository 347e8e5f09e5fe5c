/*
 * Lists the discount kinds a DiscountDomain can take; PERCENTAGE is that class's default.
 */
package com.garmenix.project.domain.models.supabase

enum class DiscountTypeDomain {
    PERCENTAGE,
    AMOUNT,
    FIXED,
}
