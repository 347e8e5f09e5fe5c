package com.garmenix.project.sources.remote.supabase.storage.credit

// Supabase/PostgREST table + RPC names.
private const val LOOKUP = "store_credit_lookup"

/**
 * Takes one p_entry argument holding the full ledger entry.
 */
private const val SPEND = "spend_store_credit"

private const val CREDIT_LEDGER = "credit_ledger"
