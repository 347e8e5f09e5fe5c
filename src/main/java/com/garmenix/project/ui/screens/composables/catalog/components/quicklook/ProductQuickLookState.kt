package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.unit.IntSize
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeMark
import kotlin.time.TimeSource

/**
 * Everything one long-hold needs to show a product's quick-look: whether the card is visible,
 * the pressed row's bounds and the size of the layout root it lives in.
 */
class ProductQuickLookState {

    /** Whether the floating card should be on screen. Driven by [toggle] and [dismiss]. */
    var isVisible: Boolean by mutableStateOf(false)
        private set

    /** Window-coordinate bounds of the pressed row — what the card points at. */
    var anchor: Rect by mutableStateOf(Rect.Zero)
        private set

    /** Size of the layout root the anchor lives in. */
    var rootSize: IntSize by mutableStateOf(IntSize.Zero)
        private set

    /**
     * Updated on every layout pass, but copied into the observable anchor and rootSize only on
     * opening or while visible, so a hidden card triggers no recomposition.
     */
    private var latestAnchor: Rect = Rect.Zero
    private var latestRootSize: IntSize = IntSize.Zero

    /**
     * When the card last went away, or `null` if it never has. [toggle] does nothing within
     * [REOPEN_GUARD] of that moment.
     */
    private var dismissedAt: TimeMark? = null

    /**
     * Records the pressed row's live layout.
     */
    fun updateAnchor(coordinates: LayoutCoordinates) {
        latestAnchor = coordinates.boundsInWindow()
        latestRootSize = coordinates.findRootCoordinates().size
        // While the card is up, keep it pointing at the row's current position.
        if (isVisible) publishAnchor()
    }

    /**
     * Opens the card, or closes it if it is already up — so the same affordance both shows and
     * hides it.
     */
    fun toggle() {
        // Only dismiss sets dismissedAt, so closing through toggle starts no guard. A toggle
        // within 250 ms of a dismiss is dropped, keeping the card shut instead of reopening it.
        dismissedAt?.let { if (it.elapsedNow() < REOPEN_GUARD) return }
        if (isVisible) {
            isVisible = false
        } else {
            // Publish before showing, so the card's first visible frame uses the latest bounds
            // rather than those from its last opening.
            publishAnchor()
            isVisible = true
        }
    }

    /** Closes the card and records when it went away. */
    fun dismiss() {
        dismissedAt = TimeSource.Monotonic.markNow()
        isVisible = false
    }

    private fun publishAnchor() {
        anchor = latestAnchor
        rootSize = latestRootSize
    }

    private companion object {
        val REOPEN_GUARD = 250.milliseconds
    }
}
