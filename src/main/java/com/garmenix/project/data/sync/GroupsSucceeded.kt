package com.garmenix.project.data.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Runs the prepared remote pull groups in parallel, returning true only when
 * every group succeeded.
 */
internal class GroupsSucceeded(
    private val groups: List<suspend () -> Boolean>,
) {

    /**
     * An empty list yields true; a group that throws makes awaitAll throw instead of returning
     * false.
     */
    suspend operator fun CoroutineScope.invoke(): Boolean =
        groups.map { group -> async { group() } }.awaitAll().all { it }
}
