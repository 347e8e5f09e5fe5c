package com.garmenix.project.sources.remote.admin

import kotlinx.serialization.Serializable

/** Error body of the form `{ "error": ... }`. */
@Serializable
internal data class AdminErrorDto(val error: String? = null)
