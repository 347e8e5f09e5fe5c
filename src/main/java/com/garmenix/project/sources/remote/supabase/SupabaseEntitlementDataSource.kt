package com.garmenix.project.sources.remote.supabase

/**
 * File-private, so other files in this package can declare their own TAG.
 */
private const val TAG = "SupabaseEntitlementDataSource"
