package com.garmenix.project.data.repositories.remote

/**
 * Most items a single batched query chunk may hold.
 */
private const val BATCH_QUERY_CHUNK_SIZE = 25
