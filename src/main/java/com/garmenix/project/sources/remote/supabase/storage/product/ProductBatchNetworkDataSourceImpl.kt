package com.garmenix.project.sources.remote.supabase.storage.product

/**
 * Rows per page; declared Long so arithmetic with it stays Long.
 */
private const val BATCH_PAGE_SIZE = 1000L
