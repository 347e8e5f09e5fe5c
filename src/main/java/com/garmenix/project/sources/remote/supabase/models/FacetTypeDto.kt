/*
 * Lists the three facet kinds, each serialized under a name identical to its constant.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class FacetTypeDto {
    @SerialName("PRODUCT")
    PRODUCT,

    @SerialName("RAW_MATERIAL")
    RAW_MATERIAL,

    @SerialName("EXPENSE")
    EXPENSE
}
