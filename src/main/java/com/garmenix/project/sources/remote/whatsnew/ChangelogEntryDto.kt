package com.garmenix.project.sources.remote.whatsnew

import kotlinx.serialization.Serializable

/**
 * One entry of the site's changelog.json feed.
 */
@Serializable
data class ChangelogEntryDto(
    val id: String,
    val title: String,
    val date: String = "",
    val tag: String = "",
    val summary: String = "",
    val url: String = "",
)
