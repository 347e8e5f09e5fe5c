package com.garmenix.project.domain.models.admin

/** A distinct (version, platform) bucket and the number of businesses on it. */
data class AdminAppVersionDomain(val version: String?, val platform: String?, val businesses: Int)
