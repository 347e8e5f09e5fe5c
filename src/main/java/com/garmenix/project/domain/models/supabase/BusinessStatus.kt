/*
 * Lists the two statuses a business can hold: active or inactive.
 */
package com.garmenix.project.domain.models.supabase

enum class BusinessStatus {
    Active,
    InActive
}
