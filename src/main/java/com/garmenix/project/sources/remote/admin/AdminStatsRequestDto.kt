/*
 * An empty serializable request body with no fields, encoding as an empty JSON object.
 */
package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

@Serializable
internal class AdminStatsRequestDto
