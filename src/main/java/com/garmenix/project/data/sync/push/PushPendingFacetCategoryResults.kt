package com.garmenix.project.data.sync.push

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/** Pushes a chunk of facet categories concurrently and pairs each category with its result. */
internal suspend fun CoroutineScope.pushPendingFacetCategoryResults(
    chunk: List<FacetFlowCategoryDomain>,
    pusher: CategorySyncPusher,
    businessId: String,
): List<Pair<FacetFlowCategoryDomain, DataResult<Boolean>>> =
    chunk.map { category ->
        async { category to pusher.pushFacetCategory(category, businessId) }
    }.awaitAll()
