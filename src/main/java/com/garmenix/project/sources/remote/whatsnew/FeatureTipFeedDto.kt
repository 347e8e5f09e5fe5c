/*
 * Tips feed body; a missing tips key decodes to an empty list.
 */
package com.garmenix.project.sources.remote.whatsnew

import kotlinx.serialization.Serializable

@Serializable
internal data class FeatureTipFeedDto(
    val tips: List<FeatureTipDto> = emptyList()
)
