/*
 * Serializable record of a return draft with its lines, for encoding and decoding with
 * kotlinx.serialization.
 */
package com.garmenix.project.data.mapper

import kotlinx.serialization.Serializable

/**
 * Only note and approvalRequestId have defaults, so only they may be missing from decoded input.
 */
@Serializable
internal data class ReturnDraftCache(
    val id: String,
    val returnedBy: String,
    val reason: String,
    val note: String? = null,
    val returnedAt: String,
    val lines: List<ReturnDraftLineCache>,
    val approvalRequestId: String? = null,
)
