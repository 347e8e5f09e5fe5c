package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeMark
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope

private val toggleSettleTime = 600.milliseconds

/**
 * Hides a collapsible header as the user scrolls down and reveals it again near the top.
 * Optional [remainingScrollPx] and [headerHeightPx] describe the list's scrollable overflow and
 * keep the header shown when there is not enough content to scroll it away.
 */
@Composable
fun rememberScrollAwareVisibility(
    firstVisibleItemIndex: () -> Int,
    firstVisibleItemScrollOffset: () -> Int,
    remainingScrollPx: () -> Float = { Float.MAX_VALUE },
    headerHeightPx: () -> Int = { 0 },
): State<Boolean> {
    val visible = remember { mutableStateOf(true) }

    val currentIndex = rememberUpdatedState(firstVisibleItemIndex)
    val currentOffset = rememberUpdatedState(firstVisibleItemScrollOffset)
    val currentRemaining = rememberUpdatedState(remainingScrollPx)
    val currentHeaderHeight = rememberUpdatedState(headerHeightPx)

    val density = LocalDensity.current
    // Scroll distance from the top beyond which the header may be hidden.
    val hideThresholdPx = with(density) { 200.dp.toPx() }

    // The State keys stay the same objects, so only a density change restarts collection and
    // resets the accumulated distance.
    val scrollRequest = remember<suspend CoroutineScope.() -> Unit>(
        currentIndex,
        currentOffset,
        hideThresholdPx,
        currentHeaderHeight,
        currentRemaining,
    ) {
        {
            // Approximate distance scrolled from the top, accumulated from index/offset changes.
            var previousIndex = currentIndex.value()
            var previousOffset = currentOffset.value()
            var distanceFromTop =
                if (previousIndex > 0) hideThresholdPx + previousOffset else previousOffset.toFloat()
            var lastToggle: TimeMark? = null

            snapshotFlow { currentIndex.value() to currentOffset.value() }
                .collect { (index, offset) ->
                    // Ignore scroll changes right after a toggle while the layout settles.
                    if (lastToggle?.elapsedNow()?.let { it < toggleSettleTime } == true) {
                        // Tracking continues during settling, so later deltas start from the
                        // settled position.
                        previousIndex = index
                        previousOffset = offset
                        return@collect
                    }

                    val scrolledHeaderBy = when {
                        index == previousIndex -> offset - previousOffset
                        // Moving forward by items adds only the new item's offset, not the
                        // skipped items' sizes, so jumps across several items are undercounted.
                        index > previousIndex -> offset
                        else -> -offset
                    }

                    // Clamped at zero so scrolling back up past the top never goes negative.
                    distanceFromTop = (distanceFromTop + scrolledHeaderBy).coerceAtLeast(0f)
                    val headerHeight = currentHeaderHeight.value().toFloat()
                    val overflowWithHeaderShown =
                        distanceFromTop + currentRemaining.value() + (if (visible.value) 0f else headerHeight)
                    // With distance 150, remaining 100 and a shown 40px header, 250 - 40 = 210 >
                    // 200, so it can collapse.
                    val canCollapse = overflowWithHeaderShown - headerHeight > hideThresholdPx
                    val shouldBeVisible = when {
                        index == 0 && offset == 0 -> true
                        !canCollapse -> true
                        else -> distanceFromTop <= hideThresholdPx
                    }

                    if (shouldBeVisible != visible.value) {
                        visible.value = shouldBeVisible
                        lastToggle = TimeSource.Monotonic.markNow()
                    }

                    previousIndex = index
                    previousOffset = offset
                }
        }
    }

    LaunchedEffect(scrollRequest, block = scrollRequest)

    return visible
}

/**
 * Distance left to scroll before a list reaches its end:
 * 0 when nothing is visible, [Float.MAX_VALUE] while the last item is off-screen,
 * else the overflow of its content end past the viewport.
 */
fun LazyListState.remainingScrollPx(): Float {
    val layout = layoutInfo
    val lastVisible = layout.visibleItemsInfo.lastOrNull() ?: return 0f
    // Float.MAX_VALUE always lets canCollapse pass.
    if (lastVisible.index < layout.totalItemsCount - 1) return Float.MAX_VALUE

    val contentEnd = lastVisible.offset + lastVisible.size + layout.afterContentPadding
    return (contentEnd - layout.viewportEndOffset).coerceAtLeast(0).toFloat()
}

/** Grid counterpart to [remainingScrollPx]. */
fun LazyGridState.remainingScrollPx(): Float {
    val layout = layoutInfo
    val visibleItems = layout.visibleItemsInfo
    val lastIndex = visibleItems.maxOfOrNull { it.index } ?: return 0f
    if (lastIndex < layout.totalItemsCount - 1) return Float.MAX_VALUE

    // Cells in the last row may differ in height, so the lowest bottom edge is used.
    val contentEnd = visibleItems.maxOf { it.offset.y + it.size.height } + layout.afterContentPadding
    return (contentEnd - layout.viewportEndOffset).coerceAtLeast(0).toFloat()
}
