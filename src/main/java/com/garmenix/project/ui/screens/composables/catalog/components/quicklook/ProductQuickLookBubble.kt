/*
 * Renders the quick-look bubble as a focusable popup whose visibility follows state.isVisible
 * through a MutableTransitionState, so the exit animation can finish before the popup leaves
 * composition. Card width comes from the root width, and is converted to pixels along with the
 * gap, margin, shadow padding and tail span to compute placement and position. Both scale
 * animations use a transform origin taken from the placement. Outside taps, close and turn-off all
 * go through state.dismiss.
 */
package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

/**
 * The shared Quick Look bubble: a popup positioned next to the anchor with a small tail, scaling in
 * from the anchor. Dismisses on outside tap (`dismissOnClickOutside`) or "Done". The caller owns the
 * state, this only renders.
 */
@Composable
fun ProductQuickLookBubble(
    state: ProductQuickLookState,
    onTurnOff: () -> Unit,
    ui: () -> ProductQuickLookUi,
) {
    // Keep the popup in its seat across the exit animation, then drop it.
    val transition = remember { MutableTransitionState(false) }
    // The target is reassigned on every recomposition to drive AnimatedVisibility, while
    // currentState lags until the animation settles.
    transition.targetState = state.isVisible
    // Composition is skipped only when the bubble is hidden and its exit animation has ended.
    // Returning on the target alone would cut off the fade-out.
    if (!transition.currentState && !transition.targetState) return

    val density = LocalDensity.current
    val rootWidth = with(density) { state.rootSize.width.toDp() }
    // The width is the root width minus both margins, capped at QuickLookMaxWidth, and then
    // floored at 160 dp. For example, a 200 dp root with 24 dp margins gives 152 dp, which is
    // raised to 160 dp.
    val desiredWidth = (rootWidth - QuickLookWindowMargin * 2).coerceAtMost(QuickLookMaxWidth)
        .coerceAtLeast(160.dp)
    val cardPx = with(density) { desiredWidth.roundToPx() }
    val gapPx = with(density) { QuickLookGap.roundToPx() }
    val marginPx = with(density) { QuickLookWindowMargin.roundToPx() }
    val shadowPadPx = with(density) { QuickLookShadowPadding.roundToPx() }
    // This uses toPx without rounding, so unlike the other measures the tail span keeps fractional
    // pixels.
    val tailSpanPx = with(density) { (QuickLookCorner + QuickLookTail).toPx() }

    // The placement is recomputed only when the anchor, root size or card pixel width changes.
    val placement = remember(state.anchor, state.rootSize, cardPx) {
        computeQuickLookPlacement(state.anchor, state.rootSize, cardPx, gapPx, marginPx, tailSpanPx)
    }
    val positionProvider = remember(state.anchor, placement) {
        QuickLookPositionProvider(state.anchor, placement, gapPx, marginPx, shadowPadPx)
    }
    // Enter and exit share this origin, so the bubble grows from and shrinks toward the same
    // point.
    val origin = placement.transformOrigin(cardPx)
    // Resolve the UI once per visibility change so the caller can hand in context-specific clicks.
    val content = remember(state.isVisible) { ui() }

    Popup(
        popupPositionProvider = positionProvider,
        onDismissRequest = state::dismiss,
        properties = PopupProperties(focusable = true, dismissOnClickOutside = true),
    ) {
        // Enter springs up from half size, and its damping below 1 gives a slight overshoot. Exit
        // shrinks to 0.85 scale and fades out over 120 ms.
        AnimatedVisibility(
            visibleState = transition,
            enter = scaleIn(
                animationSpec = spring(dampingRatio = 0.55f, stiffness = 1500f),
                initialScale = 0.5f,
                transformOrigin = origin,
            ) + fadeIn(animationSpec = tween(120)),
            exit = scaleOut(
                animationSpec = tween(120),
                targetScale = 0.85f,
                transformOrigin = origin,
            ) + fadeOut(animationSpec = tween(120)),
        ) {
            // The padding matches the shadowPadPx passed to the position provider. Turn-off
            // dismisses first and then notifies the caller.
            ProductQuickLookSurface(
                ui = content,
                side = placement.side,
                tailOffset = placement.tailOffset,
                width = desiredWidth,
                onClose = state::dismiss,
                modifier = Modifier.padding(QuickLookShadowPadding),
                onTurnOff = {
                    state.dismiss()
                    onTurnOff()
                },
            )
        }
    }
}
