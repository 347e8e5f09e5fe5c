/*
 * Enum of discount kinds held in DiscountDto.type, which defaults to PERCENTAGE.
 */
package com.garmenix.project.sources.remote.supabase.models

enum class DiscountTypeDto {
    PERCENTAGE,
    AMOUNT,
    FIXED
}
