/*
 * Marks a team member as Active or InActive; UserDomain defaults to Active.
 */
package com.garmenix.project.domain.models.supabase

enum class UserStatus {
    Active, InActive
}
