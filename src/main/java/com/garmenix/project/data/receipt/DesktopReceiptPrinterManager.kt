package com.garmenix.project.data.receipt

/** Timeout for thermal printing, in milliseconds. */
private const val THERMAL_PRINT_TIMEOUT_MS = 15_000L
