package com.garmenix.project.sources.remote.admin

private const val GROWTH_CONSOLE_TOPIC = "growth-console"

private const val GROWTH_CONSOLE_EVENT = "changed"

/**
 * The value is in milliseconds: 5_000L is five seconds.
 */
private const val SIGNAL_STOP_DELAY_MS = 5_000L
