package com.garmenix.project.sources.remote.supabase.storage.facet

/**
 * Fixed tag string equal to the class name FacetFlowStorageImpl.
 */
private const val tag = "FacetFlowStorageImpl"
