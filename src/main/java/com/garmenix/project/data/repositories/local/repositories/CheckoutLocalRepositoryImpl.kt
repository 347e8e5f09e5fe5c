package com.garmenix.project.data.repositories.local.repositories

/**
 * This counts total attempts, so 3 means the first try plus two repeats.
 */
private const val MAX_BUSY_ATTEMPTS = 3
