/*
 * Yields one boolean result for raw materials by handing the engine's change-checked refresh the
 * tracker, server time and raw_materials table, with the coordinator's pull as its block.
 */
package com.garmenix.project.data.sync

import com.garmenix.project.data.sync.delta.SyncCursorTracker
import kotlin.time.Instant

/**
 * Pulls raw-material catalog rows when they changed.
 *
 * Reports success without pulling when raw materials are not synced.
 */
internal class RawMaterialsGroup(
    private val syncsRawMaterials: Boolean,
    private val engine: SyncEngineImpl,
    private val businessId: String,
    private val tracker: SyncCursorTracker,
    private val serverNow: Instant?,
) {

    suspend operator fun invoke(): Boolean {
        // When raw materials are not synced, it returns true without pulling, so this case never
        // counts as a failure.
        if (!syncsRawMaterials) {
            return true
        }
        return engine.refreshRemoteDataIfChanged(
            cursorTracker = tracker,
            businessId = businessId,
            serverNow = serverNow,
            operationName = "raw materials",
            tableNames = arrayOf("raw_materials"),
        ) { engine.pullCoordinator.pullRawMaterialsInternal(businessId) }
    }
}
