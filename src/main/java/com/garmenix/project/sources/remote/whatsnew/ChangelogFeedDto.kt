/*
 * Serializable changelog feed; a missing updates field decodes as an empty list.
 */
package com.garmenix.project.sources.remote.whatsnew

import kotlinx.serialization.Serializable

@Serializable
internal data class ChangelogFeedDto(
    val updates: List<ChangelogEntryDto> = emptyList(),
)
