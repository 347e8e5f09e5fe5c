/*
 * Names the two discount kinds a DiscountPolicy can have; FIXED is its default.
 */
package com.garmenix.project.domain.models.supabase.inventory

enum class DiscountType {
    FIXED,
    FLEXIBLE
}
