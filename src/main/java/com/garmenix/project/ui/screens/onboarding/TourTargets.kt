package com.garmenix.project.ui.screens.onboarding

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

/**
 * Maps a tour-target key to its latest on-screen [Rect] and its [BringIntoViewRequester],
 * filled in by [tourTarget]. [bounds] is backed by [mutableStateMapOf] so readers recompose
 * when a target moves.
 */
class TourTargets {
    /**
     * Rects are in root coordinates; tourTarget stores only positive-size ones.
     */
    val bounds: SnapshotStateMap<String, Rect> = mutableStateMapOf()
    /**
     * Plain map, so registering or removing a requester triggers no recomposition.
     */
    val requesters: MutableMap<String, BringIntoViewRequester> = mutableMapOf()
}
