package com.garmenix.project.data.scan

import kotlin.time.Instant

/**
 * The most recent code captured by the scanner, with the instant it arrived.
 */
data class LastScan(val code: String, val at: Instant)
