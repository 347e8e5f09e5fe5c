package com.garmenix.project.data.repositories.whatsnew

import kotlin.time.Duration.Companion.days

/**
 * Minimum interval between tips shown automatically.
 */
private val TIP_INTERVAL = 7.days
