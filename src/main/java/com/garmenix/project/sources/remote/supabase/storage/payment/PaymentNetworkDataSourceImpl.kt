package com.garmenix.project.sources.remote.supabase.storage.payment

/**
 * Private to this file, so the other extension files cannot read it.
 */
private val tag = "PaymentNetworkDataSourceImpl"
