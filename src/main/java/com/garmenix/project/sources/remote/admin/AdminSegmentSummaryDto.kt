/*
 * Holds one admin segment summary as a kotlinx-serializable value with key, texts, group and
 * count.
 */
package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any field is missing.
 */
@Serializable
data class AdminSegmentSummaryDto(
    val key: String,
    val label: String,
    val description: String,
    val group: String,
    val count: Int,
)
