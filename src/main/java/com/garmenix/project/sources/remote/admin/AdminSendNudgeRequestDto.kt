package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

/**
 * DTO for admin nudge send.
 *
 * Carries optional target criteria (segment/businessIds), mandatory
 * nudge fields, and send controls (kind/overrideCap/dryRun).
 */
@Serializable
data class AdminSendNudgeRequestDto(
    /** Target segment identifier (optional). */
    val segment: String? = null,
    /** Target business IDs (optional). */
    val businessIds: List<String>? = null,
    /** Mandatory nudge headline. */
    val title: String,
    /** Mandatory nudge body. */
    val body: String,
    /** Destination route of the nudge. */
    val destination: String,
    /** Nudge kind; defaults to "custom" when omitted. */
    val kind: String = "custom",
    /** Override frequency cap. */
    val overrideCap: Boolean = false,
    /** Dry-run mode. */
    val dryRun: Boolean = false,
)
