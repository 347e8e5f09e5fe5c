package com.garmenix.project.ui.screens.onboarding

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.domain.repositories.supabase.TipStateRepository
import com.garmenix.project.domain.utils.DataResult
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.compose.koinInject

/**
 * Pulls the stored tip state for every tour screen once.
 */
internal suspend fun pullTourTips(
    tipStateRepository: TipStateRepository,
    userId: String,
): DataResult<Unit> = tipStateRepository.pullOnce(userId, TourScreen.keys)

/**
 * Waits until the registered target bounds settle: re-query the bounds map
 * until two polls in a row report the same size.
 */
private suspend fun awaitBoundsSettled(targets: TourTargets) {
    // Starting at -1 forces at least one 400 ms wait; sizes 3, 5, 5 return after 800 ms, and an
    // ever-changing size never returns.
    var lastCount = -1
    while (targets.bounds.size != lastCount) {
        lastCount = targets.bounds.size
        delay(400L)
    }
}

/** Grace period before the tour appears. */
private const val TOUR_START_DELAY_MS = 600L

/** How long to wait for the tip-state pull before going on without it. */
private const val TIP_STATE_PULL_TIMEOUT_MS = 3000L

/** How often to check for tour targets reporting their bounds once the grace period elapses. */
private const val TARGET_SETTLE_POLL_MS = 400L

/** Upper bound on waiting for targets to report; steps whose target never reported are dropped. */
private const val TARGET_SETTLE_TIMEOUT_MS = 3000L

/**
 * Wraps a screen's [content] and shows a guided tour of [steps] over it: the screen is
 * dimmed, the current step's target gets a spotlight cut-out and a tip card is placed
 * next to it. A step with [TourStep.target] null gets a card near the bottom of the screen.
 *
 * A tour shows only when [enabled] is true, [userId] isn't blank, tips are enabled and
 * the tour for [screenKey] hasn't been seen by this user.
 */
@Composable
fun TourOverlay(
    screenKey: String,
    userId: String,
    steps: List<TourStep>,
    onboardingScreenModel: OnboardingScreenModel,
    enabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    val targets = remember { TourTargets() }
    var activeSteps by remember { mutableStateOf<List<TourStep>>(emptyList()) }
    var isVisible by remember { mutableStateOf(false) }
    var currentStep by remember { mutableIntStateOf(0) }
    // The overlay's bounds in ROOT coordinates, used to shift the root-relative
    // target bounds into the overlay's own coordinates.
    var overlayBounds by remember { mutableStateOf(Rect.Zero) }
    val scope = rememberCoroutineScope()
    val onboardingPreferenceManager = koinInject<OnboardingPreferenceManager>()
    val analyticsTracker = koinInject<AnalyticsTracker>()
    val tipStateRepository = koinInject<TipStateRepository>()
    // The start effect isn't keyed on steps. This makes the filter below read the steps list
    // current after the delays, not the one captured when the effect launched.
    val currentSteps by rememberUpdatedState(steps)

    LaunchedEffect(screenKey, userId, enabled) {
        // A key change hides any tour still showing for the previous key.
        isVisible = false
        // Returning here skips the tip-state pull entirely.
        if (!enabled || userId.isBlank()) return@LaunchedEffect
        // The pull's result isn't used here. After 3000 ms the check below goes on with whatever
        // the preference manager already holds.
        withTimeoutOrNull(TIP_STATE_PULL_TIMEOUT_MS) {
            pullTourTips(tipStateRepository, userId)
        }
        if (!onboardingPreferenceManager.areTipsEnabled(userId)) return@LaunchedEffect
        // Seen before by this user: never show again.
        if (onboardingPreferenceManager.hasSeenTour(screenKey, userId)) return@LaunchedEffect

        delay(TOUR_START_DELAY_MS)

        // Give the screen's targets time to report their bounds.
        withTimeoutOrNull(TARGET_SETTLE_TIMEOUT_MS) {
            // This waits only until any one target has reported, checking every 400 ms for at most
            // 3000 ms. Targets that report later than that are not waited for.
            while (targets.bounds.isEmpty()) {
                delay(TARGET_SETTLE_POLL_MS)
            }
        }

        // Steps without a target are always kept. A targeted step is kept only if its target has
        // reported bounds by now.
        val available = currentSteps.filter { step -> step.target == null || targets.bounds[step.target] != null }
        // With nothing to show, no TipsShown is tracked and the tour isn't marked seen, so it is
        // tried again the next time this effect runs.
        if (available.isEmpty()) return@LaunchedEffect

        // activeSteps is set before isVisible so the first visible frame already has its steps.
        activeSteps = available
        currentStep = 0
        isVisible = true
        analyticsTracker.track(AnalyticsEvent.TipsShown(screenKey, available.size))
    }

    // Scroll the current step's target into view.
    LaunchedEffect(isVisible, currentStep) {
        if (!isVisible) return@LaunchedEffect
        // A step without a target has nothing to scroll to.
        val target = activeSteps.getOrNull(currentStep)?.target ?: return@LaunchedEffect
        targets.requesters[target]?.bringIntoView()
    }

    fun finish(completed: Boolean) {
        isVisible = false
        analyticsTracker.track(
            if (completed) {
                AnalyticsEvent.TipsCompleted(screenKey)
            } else {
                // The step is reported 1-based: skipping on the first step reports 1.
                AnalyticsEvent.TipsSkipped(screenKey, currentStep + 1)
            },
        )
        // This runs in the composition's scope, not the start effect, so it isn't cancelled by a
        // key change. It stops if the overlay leaves composition. markTourSeen comes first so the
        // push includes this screen.
        scope.launch {
            onboardingPreferenceManager.markTourSeen(screenKey, userId)
            // Sync the tour-seen state of all tour screens.
            tipStateRepository.push(userId, TourScreen.keys)
        }
    }

    CompositionLocalProvider(LocalTourTargets provides targets) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned { overlayBounds = it.boundsInRoot() },
        ) {
            content()
            AnimatedVisibility(
                visible = isVisible,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                // activeSteps is kept after hiding, so the card still renders while fading out.
                // getOrNull guards an empty list.
                val step = activeSteps.getOrNull(currentStep) ?: return@AnimatedVisibility
                // The spotlight hole in overlay-LOCAL coordinates: target bounds are
                // root-relative, so shift them by the overlay's origin.
                val targetRect = step.target?.let { key ->
                    targets.bounds[key]?.translate(-overlayBounds.topLeft)
                }
                TourSpotlight(
                    step = step,
                    index = currentStep,
                    count = activeSteps.size,
                    targetRect = targetRect,
                    onNext = {
                        if (currentStep < activeSteps.lastIndex) {
                            currentStep++
                        } else {
                            finish(completed = true)
                        }
                    },
                    onBack = {
                        if (currentStep > 0) currentStep--
                    },
                    onSkip = { finish(completed = false) },
                    // The step's action finishes the tour, then runs the step's own action.
                    onAction = {
                        finish(completed = true)
                        step.onAction?.invoke()
                    },
                )
            }
        }
    }
}

/**
 * Full-screen layer that dims and touch-blocks the screen, cuts a rounded hole with a
 * ring around [targetRect] and places the tip card next to it.
 */
@Composable
private fun TourSpotlight(
    step: TourStep,
    index: Int,
    count: Int,
    targetRect: Rect?,
    onNext: () -> Unit,
    onBack: () -> Unit,
    onSkip: () -> Unit,
    onAction: () -> Unit,
) {
    val ringColor = MaterialTheme.colorScheme.primary
    Box(modifier = Modifier.fillMaxSize()) {
        // The clickable consumes taps across the whole screen, including inside the spotlight
        // hole, because the hole is only drawn, not cut from the hit area.
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                // Offscreen so that BlendMode.Clear punches through the dim layer only.
                .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) {},
        ) {
            drawRect(Color.Black.copy(alpha = 0.45f))
            if (targetRect != null) {
                // The hole grows by 6 dp on each side. At density 2, a 100×40 px target gives a
                // 124×64 px hole.
                val hole = targetRect.inflate(6.dp.toPx())
                val radius = CornerRadius(12.dp.toPx())
                drawRoundRect(
                    color = Color.Transparent,
                    topLeft = hole.topLeft,
                    size = hole.size,
                    cornerRadius = radius,
                    blendMode = BlendMode.Clear,
                )
                // The ring is drawn after the clear so it stays visible. The stroke is centred on
                // the hole's edge.
                drawRoundRect(
                    color = ringColor,
                    topLeft = hole.topLeft,
                    size = hole.size,
                    cornerRadius = radius,
                    style = Stroke(width = 2.dp.toPx()),
                )
            }
        }
        TourTipLayout(anchor = targetRect) {
            TourTipCard(
                step = step,
                index = index,
                count = count,
                onNext = onNext,
                onBack = onBack,
                onSkip = onSkip,
                onAction = onAction,
            )
        }
    }
}

/**
 * Places [card] below [anchor], or above it when there is no room below; horizontally
 * centred on the anchor and kept inside the screen margins. Without an anchor the card
 * sits centred near the bottom.
 */
@Composable
private fun TourTipLayout(
    anchor: Rect?,
    card: @Composable () -> Unit,
) {
    Layout(
        content = card,
        modifier = Modifier.fillMaxSize(),
    ) { measurables, constraints ->
        val margin = 16.dp.roundToPx()
        val gap = 14.dp.roundToPx()
        val width = constraints.maxWidth
        val height = constraints.maxHeight
        // The card may be at most the screen width minus both margins. At density 1 on a 360 px
        // screen that is 328 px, so the card's 320 dp still fits.
        val placeable = measurables.first().measure(
            Constraints(maxWidth = (width - margin * 2).coerceAtLeast(0), maxHeight = height),
        )
        // Clamping to at least margin keeps coerceIn's range non-empty when the card is wider or
        // taller than the space between margins, since coerceIn throws if its minimum exceeds its
        // maximum.
        val maxX = (width - margin - placeable.width).coerceAtLeast(margin)
        val maxY = (height - margin - placeable.height).coerceAtLeast(margin)
        layout(width, height) {
            if (anchor == null) {
                // Without an anchor, the card sits 28 dp above the bottom edge, but never higher
                // than the top margin.
                placeable.place(
                    (width - placeable.width) / 2,
                    (height - placeable.height - 28.dp.roundToPx()).coerceAtLeast(margin),
                )
            } else {
                val below = anchor.bottom.roundToInt() + gap
                val above = anchor.top.roundToInt() - gap - placeable.height
                // Above is used only when the card would cross the bottom margin and also fits
                // under the top margin; otherwise it goes below and is clamped. For example, with
                // height 800, margin 16, gap 14, card 200 and anchor bottom 600, below = 614 and
                // 614 + 200 > 784, so the card goes above if anchor.top - 214 >= 16.
                val y = if (below + placeable.height > height - margin && above >= margin) above else below
                val x = (anchor.center.x - placeable.width / 2f).roundToInt()
                placeable.place(x.coerceIn(margin, maxX), y.coerceIn(margin, maxY))
            }
        }
    }
}

@Composable
private fun TourTipCard(
    step: TourStep,
    index: Int,
    count: Int,
    onNext: () -> Unit,
    onBack: () -> Unit,
    onSkip: () -> Unit,
    onAction: () -> Unit,
) {
    val isLast = index == count - 1
    Surface(
        modifier = Modifier.width(320.dp),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 12.dp,
    ) {
        Column(
            modifier = Modifier.padding(start = 20.dp, top = 18.dp, end = 12.dp, bottom = 10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The step counter appears only in tours with more than one step.
            if (count > 1) {
                Text(
                    text = "TIP ${index + 1} OF $count",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            Text(
                text = step.title,
                modifier = Modifier.padding(end = 8.dp),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Text(
                text = step.description,
                modifier = Modifier.padding(end = 8.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // && binds tighter than ||. Skip shows on every step but the last of a multi-step
                // tour, and on any step with an action.
                if (count > 1 && !isLast || step.actionLabel != null) {
                    TextButton(onClick = onSkip) {
                        Text(if (step.actionLabel != null) "Not now" else "Skip")
                    }
                } else {
                    // The placeholder keeps the button group pushed to the end under SpaceBetween.
                    Spacer(modifier = Modifier.width(1.dp))
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (index > 0) {
                        TextButton(onClick = onBack) {
                            Text("Back")
                        }
                    }
                    // An action step has no Next. Its button finishes the tour as completed even
                    // when it isn't the last step.
                    if (step.actionLabel != null) {
                        Button(onClick = onAction) {
                            Text(step.actionLabel)
                        }
                    } else {
                        Button(onClick = onNext) {
                            Text(if (isLast) "Got it" else "Next")
                        }
                    }
                }
            }
        }
    }
}
