package com.garmenix.project.domain.models

/**
 * Domain model of a what's-new entry.
 */
data class WhatsNewEntryDomain(
    val id: String,
    val title: String,
    val date: String,
    val tag: WhatsNewTag,
    val summary: String,
    val url: String,
)
