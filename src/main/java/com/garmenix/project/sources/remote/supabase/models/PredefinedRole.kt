/*
 * Fixed set of roles; decoding an unlisted role name throws.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Serializable

@Serializable
enum class PredefinedRole { OWNER, MANAGER, STAFF, KITCHEN }
