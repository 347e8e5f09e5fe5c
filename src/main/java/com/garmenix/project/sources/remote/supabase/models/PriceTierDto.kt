/*
 * Price tiers, encoded as their upper-case constant names in JSON.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Serializable

@Serializable
enum class PriceTierDto { RETAIL, WHOLESALE, RESELLER }
