package com.garmenix.project.domain.services

/** A composed notification: its [title] and [body] text. */
data class DailySummaryMessage(
    val title: String,
    val body: String,
)
