/*
 * Lists the three device session states, with UNKNOWN kept separate from the other two.
 */
package com.garmenix.project.domain.models.supabase

enum class DeviceSessionStatus {
    ACTIVE,
    SIGNED_OUT,
    UNKNOWN,
}
