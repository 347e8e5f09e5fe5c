/*
 * Moves the unsynced insert onto Dispatchers.Default so a coroutine caller suspends rather than
 * blocks, and passes its DataResult back as is.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.DataResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProductLocalRepositoryImpl.insertProductUnsyncedAsync(product: ProductDomain): DataResult<Boolean> =
    withContext(Dispatchers.Default) {
        insertProductUnsyncedResult(product)
    }
