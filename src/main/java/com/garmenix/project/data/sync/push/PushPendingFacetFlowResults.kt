package com.garmenix.project.data.sync.push

import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/** Pushes facet flows in chunks of 10; concurrent within each chunk, sequential across chunks. */
internal suspend fun CoroutineScope.pushPendingFacetFlowResults(
    pending: List<FacetFlowDomain>,
    pusher: CategorySyncPusher,
): List<Pair<FacetFlowDomain, DataResult<Boolean>>> =
    pending.chunked(10).flatMap { chunk ->
        chunk.map { flow ->
            async { flow to pusher.pushFacetFlow(flow) }
        }.awaitAll()
    }
