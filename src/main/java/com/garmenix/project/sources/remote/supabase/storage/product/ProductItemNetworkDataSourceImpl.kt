package com.garmenix.project.sources.remote.supabase.storage.product

/**
 * Name of the Supabase storage bucket that holds product images.
 */
private const val BUCKET_NAME = "product-images"
