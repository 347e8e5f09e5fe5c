/*
 * Renders the admin feature-adoption screen. The Voyager screen reads the repository's latest
 * stats, turns them into an adoption overview using the current clock time, and passes it to
 * stateless composables. The body stacks a summary card, one table section per adoption group and
 * a privacy note inside a lazy column capped at 1200dp. Each section picks a six-column or a
 * three-column table by comparing its available width with a 900dp threshold. Nudge buttons report
 * the row's feature through onNudge, and the screen sends it to the growth console intent router
 * before popping back.
 */
package com.garmenix.project.ui.screens.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.admin.AdminFeature
import com.garmenix.project.domain.repositories.AdminRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.admin.composables.AdminCard
import com.garmenix.project.ui.screens.admin.composables.StatTile
import com.garmenix.project.ui.screens.admin.models.AdoptionMetricRow
import com.garmenix.project.ui.screens.admin.models.AdoptionOverview
import com.garmenix.project.ui.screens.admin.models.AdoptionSection
import com.garmenix.project.ui.screens.admin.models.GrowthConsoleIntentRouter
import com.garmenix.project.ui.screens.admin.models.adoptionOverview
import com.garmenix.project.ui.screens.admin.models.unusedFeatureNudge
import com.garmenix.project.ui.screens.composables.common.MoneyTopBar
import com.garmenix.project.ui.screens.composables.common.OraTableCell
import com.garmenix.project.ui.screens.composables.common.OraTableColumn
import com.garmenix.project.ui.screens.composables.common.OraTableHeader
import com.garmenix.project.ui.screens.composables.common.OraTableRow
import kotlin.math.roundToInt
import org.koin.compose.koinInject

/**
 * Feature adoption screen. Maps the latest admin stats to an [adoptionOverview]; choosing a
 * feature requests an unused-feature nudge and returns to the previous screen. Pops straight
 * back when no stats are loaded.
 */
class AdminFeatureAdoptionScreen : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // Both dependencies are resolved from Koin inside composition, so this screen needs a Koin
        // context around it.
        val intentRouter = koinInject<GrowthConsoleIntentRouter>()
        val repo = koinInject<AdminRepository>()
        // Collecting the StateFlow as Compose state means any later change to the repository's
        // latest stats recomposes this screen.
        val stats by repo.latestStats.collectAsState()

        // The value is copied into a plain local because a delegated property like stats cannot be
        // smart-cast after the null check.
        val loaded = stats
        if (loaded == null) {
            // With nothing to show, the screen pops itself. Keying the effect on Unit stops later
            // recompositions from launching a second pop, and the early return skips drawing
            // anything.
            LaunchedEffect(Unit) { navigator.pop() }
            return
        }
        // The current time in epoch milliseconds is passed to the mapping, which runs again on
        // every recomposition, so the overview always uses the time of the latest composition.
        val overview = loaded.adoptionOverview(OraClock.now().toEpochMilliseconds())

        // In onNudge the request reaches the router before the pop, so the nudge is already handed
        // over when this screen leaves the stack.
        FeatureAdoptionContent(
            overview = overview,
            onBack = { navigator.pop() },
            onNudge = { row ->
                intentRouter.requestNudge(unusedFeatureNudge(row))
                navigator.pop()
            },
        )
    }
}

/**
 * Viewports at least this wide get the full six-column table. Narrower ones get the compact
 * three-column table.
 */
private val WIDE_TABLE = 900.dp

/** Stateless feature-adoption body. The caller supplies the completed [AdoptionOverview] plus
 *  the nudge callback. Wide viewports render the adoption table; narrow ones collapse each
 *  feature to a stacked cell. */
@Composable
fun FeatureAdoptionContent(
    overview: AdoptionOverview,
    onBack: () -> Unit,
    onNudge: (AdminFeature) -> Unit,
) {
    // safeDrawingPadding keeps the top bar and the list clear of system bars and display cutouts.
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding(),
    ) {
        MoneyTopBar(
            title = "Feature adoption",
            subtitle = "${overview.activeBusinesses} businesses opened Ora in the last 30 days",
            onBack = onBack,
        )
        // BoxWithConstraints exposes maxWidth, so the wide or compact choice follows the space
        // this box actually receives rather than the whole screen.
        BoxWithConstraints(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            // For example, a 1000dp-wide area gives wide = true, and a 600dp area gives the
            // compact table.
            val wide = maxWidth >= WIDE_TABLE
            // The 1200dp cap and the parent's TopCenter alignment centre the list on very wide
            // screens instead of stretching the rows.
            LazyColumn(
                modifier = Modifier.widthIn(max = 1200.dp).fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                item(key = "summary") { FeatureAdoptionSummarySection(overview = overview) }
                // Each section is keyed by its group's name. LazyColumn throws on duplicate keys,
                // so every section must belong to a different group, and none may be named
                // "summary" or "note".
                overview.sections.forEach { section ->
                    item(key = section.group.name) {
                        FeatureAdoptionGroupSection(
                            section = section,
                            activeBusinesses = overview.activeBusinesses,
                            wide = wide,
                            onNudge = onNudge,
                        )
                    }
                }
                // Privacy note.
                item(key = "note") {
                    Text(
                        "Shows which businesses are (or aren't) using each feature, by business " +
                            "name — never item names, sales, or raw transaction amounts.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(horizontal = 4.dp),
                    )
                }
            }
        }
    }
}

/**
 * The summary card shows three stat tiles, then an optional most-adopted line and an optional
 * never-tried warning.
 */
@Composable
fun FeatureAdoptionSummarySection(overview: AdoptionOverview) {
    AdminCard {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            StatTile(overview.activeBusinesses.toString(), "Active · 30 days")
            // Shows usedThisWeek against tracked, for example "4 of 12".
            StatTile("${overview.usedThisWeek} of ${overview.tracked}", "Used this week")
            // The count turns the error colour whenever at least one entry is untried, and uses
            // the normal surface colour at zero.
            StatTile(
                overview.untried.size.toString(),
                "Never tried",
                valueColor = if (overview.untried.isEmpty()) MaterialTheme.colorScheme.onSurface
                else MaterialTheme.colorScheme.error,
            )
        }
        // This line is drawn only when the overview has a best row. It shows that row's 30-day
        // count against the active businesses, for example "Most adopted: X · 8 of 20 active
        // businesses".
        overview.best?.let { best ->
            Text(
                "Most adopted: ${best.metric.label} · ${best.metric.last30d} of ${overview.activeBusinesses} active businesses",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Untried labels are joined with ", ", which is joinToString's default separator.
        if (overview.untried.isNotEmpty()) {
            Text(
                "Nobody has tried yet: ${overview.untried.joinToString { it.metric.label }}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}

/**
 * Card for one adoption group: a title, then a blurb with the group's monthly usage, then a header
 * for the chosen column set and one table row per metric.
 */
@Composable
fun FeatureAdoptionGroupSection(
    section: AdoptionSection,
    activeBusinesses: Int,
    wide: Boolean,
    onNudge: (AdminFeature) -> Unit,
) {
    // Wide keeps the full adoption table; compact collapses the usage columns into one stacked
    // cell.
    val columns = if (wide) {
        // The wide weights sum to 9.2. The cells drawn for each row must repeat these weights in
        // the same order, or the values drift out from under their headers.
        listOf(
            OraTableColumn("Feature", 3f),
            OraTableColumn("7 days", 0.8f, alignEnd = true),
            OraTableColumn("30 days", 0.8f, alignEnd = true),
            OraTableColumn("Ever", 0.8f, alignEnd = true),
            OraTableColumn("Adoption · 30 days", 2.2f),
            OraTableColumn("Hasn't used it", 1.6f, alignEnd = true),
        )
    } else {
        // The compact header uses weights 2.2, 1.5 and 1.4. The blank title sits over the nudge
        // cell.
        listOf(
            OraTableColumn("Feature", 2.2f),
            OraTableColumn("Adoption", 1.5f),
            OraTableColumn("", 1.4f, alignEnd = true),
        )
    }
    // Clipping comes before the background so the surface colour follows the 16dp rounded corners.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(MaterialTheme.colorScheme.surface),
    ) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
            Text(section.group.label, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(
                "${section.group.blurb} · ${section.usedThisMonth} of $activeBusinesses used it this month",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        OraTableHeader(columns)
        // isLast is true only for the final row, for example index 2 of three rows.
        section.rows.forEachIndexed { i, row ->
            OraTableRow(index = i, isLast = i == section.rows.lastIndex) {
                if (wide) {
                    // The order and weights here mirror the wide header exactly. Only the 7-day
                    // count asks for emphasis.
                    OraTableCell(row.metric.label, weight = 3f, fontWeight = FontWeight.Medium)
                    CountCell(row.metric.last7d, 0.8f, emphasised = true)
                    CountCell(row.metric.last30d, 0.8f)
                    CountCell(row.metric.ever, 0.8f)
                    AdoptionBarCell(row, weight = 2.2f)
                    NudgeCell(row, weight = 1.6f, onNudge = onNudge)
                } else {
                    // The counts fold into the supporting line, for example "3 this week · 9 ever
                    // · 5 haven't". The "haven't" part appears only under the same condition that
                    // shows a Nudge button; otherwise takeIf yields null and listOfNotNull drops
                    // it.
                    OraTableCell(
                        row.metric.label,
                        weight = 2.2f,
                        fontWeight = FontWeight.Medium,
                        supporting = listOfNotNull(
                            "${row.metric.last7d} this week · ${row.metric.ever} ever",
                            "${row.notUsing} haven't".takeIf { row.nudgeFeature != null && row.notUsing > 0 },
                        ).joinToString(" · "),
                    )
                    AdoptionBarCell(row, weight = 1.5f)
                    // The icon is left out so the button fits the narrower compact column.
                    NudgeCell(row, weight = 1.4f, onNudge = onNudge, showIcon = false)
                }
            }
        }
    }
}

/** A usage-count cell; optionally semibold when positive (this week is the hot column). */
@Composable
private fun RowScope.CountCell(value: Int, weight: Float, emphasised: Boolean = false) {
    // Zero counts are drawn in the muted colour. With emphasis on, a value of 3 is semibold, while
    // 0 stays at normal weight and muted.
    OraTableCell(
        value.toString(),
        weight = weight,
        alignEnd = true,
        color = if (value == 0) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
        fontWeight = if (emphasised && value > 0) FontWeight.SemiBold else null,
    )
}

/** The adoption bar plus its percentage. */
@Composable
private fun RowScope.AdoptionBarCell(row: AdoptionMetricRow, weight: Float) {
    // row.share is treated as a fraction of the bar track's width, and the same value drives the
    // percentage label.
    Row(
        Modifier.weight(weight),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The grey track takes the space left after the fixed 40dp label and the 8dp gap.
        Box(
            Modifier.weight(1f).height(8.dp).clip(RoundedCornerShape(4.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
        ) {
            // fillMaxWidth(share) fills that fraction of the track. For example, a share of 0.35
            // draws 35% of it, and 0 draws nothing visible.
            Box(
                Modifier
                    .fillMaxWidth(row.share)
                    .height(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(
                        when {
                            // The bar is full primary at half adoption or more, faded primary for
                            // any positive share, and the outline colour when the share is zero.
                            row.share >= 0.5f -> MaterialTheme.colorScheme.primary
                            row.share > 0f -> MaterialTheme.colorScheme.primary.copy(alpha = 0.55f)
                            else -> MaterialTheme.colorScheme.outlineVariant
                        },
                    ),
            )
        }
        // The percentage is rounded, so a share of 0.346 shows "35%". The fixed 40dp width keeps
        // the bars aligned across rows.
        Text(
            "${(row.share * 100).roundToInt()}%",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.width(40.dp),
        )
    }
}

/**
 * Right-aligned action cell. It shows a Nudge button when the row has a nudge feature and notUsing
 * is positive, "Everyone" when a feature exists but notUsing is zero or less, and nothing when
 * there is no feature.
 */
@Composable
private fun RowScope.NudgeCell(
    row: AdoptionMetricRow,
    weight: Float,
    onNudge: (AdminFeature) -> Unit,
    showIcon: Boolean = true,
) {
    Box(Modifier.weight(weight), contentAlignment = Alignment.CenterEnd) {
        // Reading the feature into a local lets the smart cast hand a non-null feature to the
        // click lambda.
        val feature = row.nudgeFeature
        when {
            feature != null && row.notUsing > 0 -> {
                // The button uses a light tonal container at 12% primary, and its horizontal
                // padding drops from 12dp to 10dp when the icon is hidden.
                FilledTonalButton(
                    onClick = { onNudge(feature) },
                    contentPadding = PaddingValues(horizontal = if (showIcon) 12.dp else 10.dp, vertical = 4.dp),
                    colors = ButtonDefaults.filledTonalButtonColors(
                        containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                        contentColor = MaterialTheme.colorScheme.primary,
                    ),
                ) {
                    // A null contentDescription marks the icon as decorative; the label beside it
                    // names the action.
                    if (showIcon) Icon(Icons.AutoMirrored.Filled.Send, null, Modifier.width(16.dp))
                    // With the icon, the label carries the count and a leading space as a gap, for
                    // example " Nudge 5". The compact form is just "Nudge", clipped to one line.
                    Text(
                        text = if (showIcon) " Nudge ${row.notUsing}" else "Nudge",
                        maxLines = 1,
                        overflow = TextOverflow.Clip,
                    )
                }
            }
            // Everyone's using it — nothing to nudge.
            feature != null -> Text(
                "Everyone",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
            )
            // No nudge target for this row.
            else -> Unit
        }
    }
}
