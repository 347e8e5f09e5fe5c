/*
 * Names of the database functions and the table that store credit calls use.
 */
package com.garmenix.project.sources.remote.supabase.storage.credit

// Supabase/PostgREST table + RPC names.
internal const val LOOKUP = "store_credit_lookup"

internal const val SPEND = "spend_store_credit"

internal const val CREDIT_LEDGER = "credit_ledger"
