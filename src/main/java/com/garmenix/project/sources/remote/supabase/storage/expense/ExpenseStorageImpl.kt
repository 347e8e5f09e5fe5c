package com.garmenix.project.sources.remote.supabase.storage.expense

/**
 * This must match the name of an existing storage bucket.
 */
private const val RECEIPT_IMAGES_BUCKET = "expense-receipts"
private const val tag = "ExpenseStorageImpl"
