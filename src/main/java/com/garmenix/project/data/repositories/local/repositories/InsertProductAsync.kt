/*
 * Runs the blocking product insert on Dispatchers.Default so a coroutine caller suspends instead
 * of blocking its thread, and returns the DataResult unchanged.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.DataResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProductLocalRepositoryImpl.insertProductAsync(product: ProductDomain): DataResult<Boolean> =
    withContext(Dispatchers.Default) {
        insertProductResult(product)
    }
