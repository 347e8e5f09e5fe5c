package com.garmenix.project.data.sync

private const val ENGINE_TAG = "SyncEngineImpl"

private const val REALTIME_WAIT_FOR_SYNC_MS = 500L

internal const val ORDER_PAYMENT_REPAIR_KEY = "repair:orders-payments-1.0.51"

/**
 * Sets of table names; lookups compare exact, case-sensitive strings.
 */
internal val ORDER_TABLES = setOf("orders", "order_items", "payments")
internal val CASH_TABLES = setOf("cash_counts", "cash_movements")

/**
 * Tables holding order returns and their credit ledger rows.
 */
internal val RETURN_TABLES = setOf("order_returns", "credit_ledger")

/**
 * The since handed to a delta pull when the tracker asks for a full pull: every row is newer.
 */
internal val FULL_PULL_SINCE = kotlin.time.Instant.fromEpochMilliseconds(0)
