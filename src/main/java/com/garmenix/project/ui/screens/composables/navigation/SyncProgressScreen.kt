/*
 * Shows a full-screen sync status card built entirely from one SyncState value. state.progress
 * drives the stage sentence, the fixed step checklist, the progress bar and the percent label.
 * errorMessage and isRunning decide between the finished, failed and partly failed views. The step
 * thresholds in rememberBootstrapSteps and the band bounds in rememberStageLabel use the same
 * numbers, so a change to one should be matched in the other. The screen holds no state of its
 * own, and onRetry and onContinueOffline are only called from its buttons.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.garmenix.project.data.sync.models.SyncState

import kotlin.math.roundToInt

/**
 * Stateless entry point. showActions = false hides every button. A null onContinueOffline removes
 * the offline choice even when the state allows it. businessName is only used to build the
 * headline wording.
 */
@Composable
fun SyncProgressScreen(
    state: SyncState,
    onRetry: () -> Unit,
    onContinueOffline: (() -> Unit)? = null,
    showActions: Boolean = true,
    businessName: String? = null
) {
    // A null, empty or whitespace-only message counts as no error, so the error panels below key
    // off real text only.
    val hasError = !state.errorMessage.isNullOrBlank()
    // Completion needs all three conditions. For example, progress 0.99 with isRunning false and
    // no error is neither completed nor fatal, so the screen keeps the spinner and offers Retry.
    val isCompleted = !hasError && !state.isRunning && state.progress >= 1f
    // The same error text is treated as fatal once the run has stopped, and as a partial issue
    // while the run is still going.
    val isFatalError = hasError && !state.isRunning
    val isPartialError = hasError && state.isRunning
    // For an unfinished run, the stage label falls back to state.message only once progress
    // reaches 0.99. Below that, a fixed sentence is picked from the progress band.
    val stageLabel = rememberStageLabel(
        progress = state.progress,
        message = state.message,
        isCompleted = isCompleted
    )
    // Returns the same ten steps every time. Only their done/active status changes with progress.
    val bootstrapSteps = rememberBootstrapSteps()
    // Trims the name and falls back when nothing is left. For example, "  Shop  " becomes "Shop",
    // and null or "   " becomes "your workspace".
    val workspaceLabel = businessName?.trim().takeUnless { it.isNullOrBlank() } ?: "your workspace"

    // The gradient fades from a faint primary tint at the top to plain surface over the lower
    // two-thirds, behind a centred card.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.10f),
                        MaterialTheme.colorScheme.surface,
                        MaterialTheme.colorScheme.surface
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            shape = MaterialTheme.shapes.extraLarge,
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.96f)
            ),
            border = BorderStroke(
                1.dp,
                MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.7f)
            )
        ) {
            // Scrolls vertically so the step list and panels stay reachable when the card is
            // taller than the screen.
            Column(
                modifier = Modifier
                    .padding(22.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                Box(modifier = Modifier.fillMaxWidth()) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Picks the header graphic by priority: a check for completion, a red
                        // "Sync failed" title for a fatal error, and a spinner otherwise, which
                        // includes a partial error while still running.
                        if (isCompleted) {
                            Icon(
                                imageVector = Icons.Default.CheckCircle,
                                contentDescription = "Verified",
                                tint = MaterialTheme.colorScheme.primary
                            )
                        } else if (isFatalError) {
                            Text(
                                text = "Sync failed",
                                style = MaterialTheme.typography.headlineSmall,
                                color = MaterialTheme.colorScheme.error,
                                textAlign = TextAlign.Center
                            )
                        } else {
                            CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                        }
                        // Uses the same completed/fatal precedence as the header, so the wording
                        // always agrees with the graphic above it.
                        Text(
                            text = when {
                                isCompleted -> "Ready for $workspaceLabel"
                                isFatalError -> "Unable to prepare $workspaceLabel"
                                else -> "Preparing $workspaceLabel"
                            },
                            style = MaterialTheme.typography.headlineSmall.copy(
                                fontWeight = FontWeight.SemiBold
                            ),
                            color = MaterialTheme.colorScheme.onSurface,
                            textAlign = TextAlign.Center
                        )
                        Text(
                            text = stageLabel,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center
                        )
                    }
                }

                // Progress provider is re-created only when the state instance changes
                val progressProvider = remember(state) {
                    { state.progress.coerceIn(0f, 1f) }
                }

                // The bar reads progress through the lambda, which is clamped to 0..1 so
                // out-of-range values cannot over- or under-fill the track.
                LinearProgressIndicator(
                    progress = progressProvider,
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.primary,
                    trackColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.16f)
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Clamps before scaling and rounds half up. For example, 0.456 gives 45.6 and
                    // shows "46%", and 1.3 clamps to 1 and shows "100%".
                    Text(
                        text = "${(state.progress.coerceIn(0f, 1f) * 100).roundToInt()}%",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // Any state that is not completed reads "Working...", including a fatal error
                    // after the run has stopped.
                    Text(
                        text = if (isCompleted) "Done" else "Working...",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                            shape = MaterialTheme.shapes.large
                        )
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Text(
                        text = "What the app is doing",
                        style = MaterialTheme.typography.titleSmall.copy(
                            fontWeight = FontWeight.SemiBold
                        ),
                        color = MaterialTheme.colorScheme.onSurface
                    )
                    // A step is done once progress reaches its threshold. It is active when it is
                    // not yet done, lies within 0.12 below its threshold, and no error text
                    // exists. At progress 0.70, Catalog items (0.68) is done, Product batches
                    // (0.74, gap 0.04) and Product updates (0.79, gap 0.09) are both "Now", and
                    // Stock adjustments (0.84, gap 0.14) is queued. Several rows can be active at
                    // once.
                    bootstrapSteps.forEach { step ->
                        SyncStepRow(
                            title = step.title,
                            subtitle = step.subtitle,
                            done = state.progress >= step.threshold,
                            active = state.progress < step.threshold &&
                                (step.threshold - state.progress) < 0.12f &&
                                state.errorMessage.isNullOrBlank()
                        )
                    }
                }

                // The section appears only when verification details exist. Its heading switches
                // to "Verification complete" once the run counts as completed.
                if (state.verificationDetails.isNotEmpty()) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.45f),
                                shape = MaterialTheme.shapes.large
                            )
                            .padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        Text(
                            text = if (isCompleted) "Verification complete" else "Verified datasets",
                            style = MaterialTheme.typography.titleSmall.copy(
                                fontWeight = FontWeight.SemiBold
                            ),
                            color = MaterialTheme.colorScheme.onSurface
                        )
                        // Each detail string gets its own row, with a decorative check icon that
                        // has no content description.
                        state.verificationDetails.forEach { detail ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(
                                    imageVector = Icons.Default.CheckCircle,
                                    contentDescription = null,
                                    tint = MaterialTheme.colorScheme.primary
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(
                                    text = detail,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                    }
                }

                when {
                    // Only the first matching branch renders: fatal error, then partial error,
                    // then a plain Retry row. A completed run matches none of them and shows no
                    // actions.
                    isFatalError -> {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(
                                    color = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.7f),
                                    shape = MaterialTheme.shapes.large
                                )
                                .padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            Text(
                                text = state.errorMessage.orEmpty(),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onErrorContainer
                            )
                            // The two-button layout needs the state to allow offline use, a
                            // callback to be supplied and actions to be enabled. Without the first
                            // two, it falls back to a single Retry, and it shows nothing when
                            // showActions is false.
                            if (state.canContinueOffline && onContinueOffline != null && showActions) {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    Button(onClick = onContinueOffline) { Text("Continue offline") }
                                    OutlinedButton(onClick = onRetry) { Text("Retry") }
                                }
                            } else if (showActions) {
                                Button(onClick = onRetry) { Text("Retry") }
                            }
                        }
                    }

                    // While still running with an error, only a generic notice is shown. The error
                    // text itself and any buttons are left out.
                    isPartialError -> {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(
                                    color = MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.55f),
                                    shape = MaterialTheme.shapes.large
                                )
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A text glyph is used here instead of an icon, tinted to match the
                            // banner text.
                            Text(
                                text = "⚠",
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onTertiaryContainer
                            )
                            // The weight lets the message take the rest of the row and wrap
                            // instead of pushing past the card edge.
                            Text(
                                text = "One step had an issue — continuing sync",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onTertiaryContainer,
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }

                    // This lets the user restart a run that is still going or has stalled short of
                    // completion without an error.
                    showActions && !isCompleted -> {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top
                        ) {
                            OutlinedButton(onClick = onRetry) {
                                Text("Retry")
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one checklist row. The icon tint and the trailing status word both come from the same
 * done-over-active-over-queued precedence. The caller never passes done and active together,
 * because done needs progress at or above the threshold and active needs it below.
 */
@Composable
private fun SyncStepRow(
    title: String,
    subtitle: String,
    done: Boolean,
    active: Boolean
) {
    // Queued rows use a dimmed on-surface-variant tone, so only done and active rows stand out.
    val chipColor = when {
        done -> MaterialTheme.colorScheme.primary
        active -> MaterialTheme.colorScheme.tertiary
        else -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.45f)
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.CheckCircle,
            contentDescription = null,
            tint = chipColor
        )
        // The weighted column takes the space left between the icon and the status word.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                color = MaterialTheme.colorScheme.onSurface
            )
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // The status word reuses chipColor, so the label and the icon always share a colour.
        Text(
            text = when {
                done -> "Done"
                active -> "Now"
                else -> "Queued"
            },
            style = MaterialTheme.typography.labelSmall,
            color = chipColor
        )
    }
}

/**
 * Thresholds must stay in ascending order. Each one equals the upper bound of a band in
 * rememberStageLabel, which keeps a step turning "Done" at the same moment the stage sentence
 * moves to the next band.
 */
@Composable
private fun rememberBootstrapSteps(): List<BootstrapStep> {
    // Each entry supplies a title, a subtitle and the progress fraction at which it counts as
    // done. Only the 0.12 window in the caller decides how early a step shows as active.
    return listOf(
        BootstrapStep("Local changes", "Upload any offline orders, payments, and inventory edits", 0.45f),
        BootstrapStep("Sales history", "Pull orders and receipts", 0.60f),
        BootstrapStep("Catalog items", "Load your products and services", 0.68f),
        BootstrapStep("Product batches", "Rebuild batch history for costing", 0.74f),
        BootstrapStep("Product updates", "Pull inventory tracker history", 0.79f),
        BootstrapStep("Stock adjustments", "Pull adjustment requests and decisions", 0.84f),
        BootstrapStep("Raw materials", "Pull raw material records", 0.88f),
        BootstrapStep("Category tree", "Pull flows and deep category branches", 0.92f),
        BootstrapStep("Reference data", "Pull users, roles, expenses, and business settings", 0.98f),
        BootstrapStep("Verification", "Compare local cache against remote", 0.99f)
    )
}

/**
 * This is a plain function, not a composable. It checks ascending upper bounds, so a value lands
 * in the first band it is below. For example, 0.62 fails "< 0.60", passes "< 0.68", and returns
 * "Loading catalog items.".
 */
private fun rememberStageLabel(
    progress: Float,
    message: String,
    isCompleted: Boolean
): String {
    return when {
        // Completion is checked first, so a finished run never shows the raw message even though
        // its progress is at or above 1.
        isCompleted -> "Everything is synced and verified."
        // This band also takes any negative progress, since no lower bound is checked.
        progress < 0.45f -> "Uploading your offline work before the pull."
        progress < 0.60f -> "Pulling sales history."
        progress < 0.68f -> "Loading catalog items."
        progress < 0.74f -> "Rebuilding product batches."
        progress < 0.79f -> "Loading product update history."
        progress < 0.84f -> "Syncing stock adjustment requests."
        progress < 0.88f -> "Loading raw materials."
        progress < 0.92f -> "Rebuilding the category tree."
        progress < 0.98f -> "Loading users, roles, and expenses."
        // This band only covers 0.98 up to 0.99. From 0.99 on, an unfinished run, including a
        // fatal one, shows the caller's message as it stands.
        progress < 0.99f -> "Verifying the local cache."
        else -> message
    }
}
