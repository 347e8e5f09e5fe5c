/*
 * Retry count and wait, in milliseconds, for the remote staff lookup.
 */
@file:JvmName("BusinessFetchGatewayKt")

package com.garmenix.project.ui.screens.business

internal const val STAFF_RESOLVE_MAX_RETRIES = 3

internal const val STAFF_RESOLVE_RETRY_DELAY_MS = 5_000L
