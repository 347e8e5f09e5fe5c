/*
 * Lays out a dashboard card that holds an accounts panel and a product performance panel, either
 * stacked vertically or side by side in a row. BoxWithConstraints supplies the available width,
 * and that width together with the caller's stacked flag picks the branch. Both branches attach
 * the same onboarding tour targets and forward the same insights and click callbacks, so only the
 * arrangement and the divider's orientation differ.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.dashboard.models.ProductPerformanceInsights
import com.garmenix.project.ui.screens.composables.dashboard.panels.AccountsPanel
import com.garmenix.project.ui.screens.composables.dashboard.panels.ProductPerformancePanel
import com.garmenix.project.ui.screens.onboarding.DASHBOARD_ACCOUNTS_TARGET
import com.garmenix.project.ui.screens.onboarding.DASHBOARD_PRODUCT_INSIGHTS_TARGET
import com.garmenix.project.ui.screens.onboarding.tourTarget

/**
 * Business performance card with an Accounts panel and a Product Performance panel.
 *
 * The panels sit side-by-side when there is enough width; when the available width is
 * narrower than [SIDE_BY_SIDE_MIN_WIDTH], or whenever [stacked] is true, Accounts is
 * stacked above Product Performance.
 */
@Composable
fun BusinessPerformanceCard(
    modifier: Modifier = Modifier,
    insights: ProductPerformanceInsights,
    stacked: Boolean,
    onAccountsClick: () -> Unit,
    onProductInsightsClick: () -> Unit,
) {
    BoxWithConstraints(modifier = modifier) {
        // The caller's flag wins outright; otherwise the measured width decides, so at 280.dp the
        // panels stack and at 320.dp they sit in a row. Exactly 300.dp is not less than the
        // minimum, so it stays side by side.
        val stackedLayout = stacked || maxWidth < SIDE_BY_SIDE_MIN_WIDTH

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        ) {
            if (stackedLayout) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Tour targets are attached in both branches so the onboarding tour can find
                    // each panel whichever layout is shown.
                    AccountsPanel(
                        modifier = Modifier.fillMaxWidth()
                            .tourTarget(DASHBOARD_ACCOUNTS_TARGET),
                        onAccountsClick = onAccountsClick,
                    )
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    // Receives the caller's stacked flag rather than stackedLayout, so when
                    // stacking comes only from a narrow width the panel is still told false.
                    ProductPerformancePanel(
                        modifier = Modifier.fillMaxWidth()
                            .tourTarget(DASHBOARD_PRODUCT_INSIGHTS_TARGET),
                        insights = insights,
                        stacked = stacked,
                        onProductInsightsClick = onProductInsightsClick,
                    )
                }
            } else {
                // IntrinsicSize.Min makes the row as tall as the taller panel's minimum intrinsic
                // height, which gives fillMaxHeight on the panels and the divider a bounded height
                // to match.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Equal weights split the width left after the divider evenly between the two
                    // panels.
                    AccountsPanel(
                        modifier = Modifier.weight(1f).fillMaxHeight()
                            .tourTarget(DASHBOARD_ACCOUNTS_TARGET),
                        onAccountsClick = onAccountsClick,
                    )
                    VerticalDivider(
                        modifier = Modifier.fillMaxHeight(),
                        color = MaterialTheme.colorScheme.outlineVariant,
                    )
                    // Always told false here because this branch is only reached when the panels
                    // are not stacked.
                    ProductPerformancePanel(
                        modifier = Modifier.weight(1f).fillMaxHeight()
                            .tourTarget(DASHBOARD_PRODUCT_INSIGHTS_TARGET),
                        insights = insights,
                        stacked = false,
                        onProductInsightsClick = onProductInsightsClick,
                    )
                }
            }
        }
    }
}

/** Minimum available width for the side-by-side layout. */
private val SIDE_BY_SIDE_MIN_WIDTH = 300.dp
