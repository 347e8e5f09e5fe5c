package com.garmenix.project.data.repositories.local.repositories

/**
 * Four retries spaced 500 ms apart add 2000 ms of delay in total.
 */
private const val READ_RETRIES = 4L
private const val READ_RETRY_DELAY_MS = 500L
