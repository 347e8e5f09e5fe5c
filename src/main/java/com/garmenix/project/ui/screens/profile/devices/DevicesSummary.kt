/*
 * Turns a list of device sessions into summary counts and renders them as a headline total with
 * three counter tiles. The toStats extension builds the DevicesStats that DevicesSummary then
 * reads, and the team flag only changes the wording shown.
 */
package com.garmenix.project.ui.screens.profile.devices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.garmenix.project.domain.models.supabase.DeviceSessionDomain
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.common.OraStatTile
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * 24 × 60 × 60 × 1000 = 86,400,000 ms, the window for "active today".
 */
private const val DAY_MS = 24 * 60 * 60 * 1000L

internal fun List<DeviceSessionDomain>.toStats(): DevicesStats {
    // The clock is read once, so every session is measured against the same instant.
    val now = OraClock.now().toEpochMilliseconds()
    // A session counts as active if it is current, whatever its age, or was last active under 24
    // hours ago (23 hours counts, 25 does not). Any platform value other than exactly "Desktop"
    // counts as a phone, so phones plus computers always equals total. People counts distinct
    // userId values.
    val result = DevicesStats(
        total = size,
        activeToday = count { it.isCurrent || (now - it.lastActiveAt.toEpochMilliseconds()) < DAY_MS },
        phones = count { it.platform != "Desktop" },
        computers = count { it.platform == "Desktop" },
        people = map { it.userId }.distinct().size,
    )
    return result
}

/**
 * Headline device count with counter tiles. When [stacked] the tiles are laid
 * out two per row; otherwise they share a single row.
 */
@Composable
internal fun DevicesSummary(
    stats: DevicesStats,
    isTeam: Boolean,
    modifier: Modifier = Modifier,
    stacked: Boolean = false,
) {
    val colors = oraSemanticColors()
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = if (isTeam) "TEAM DEVICES SIGNED IN" else "DEVICES SIGNED IN",
            color = colors.muted,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.08.em,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = stats.total.toString(),
                color = colors.text,
                fontSize = 34.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = oraMonoFontFamily(),
                lineHeight = 38.sp,
            )
            // In team mode the caption uses "person" only when exactly one person is counted; zero
            // gives "people".
            Text(
                text = if (isTeam) {
                    "across ${stats.people} ${if (stats.people == 1) "person" else "people"}"
                } else {
                    "on your account"
                },
                color = colors.muted,
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 16.dp),
            )
        }
        // Tile order here fixes the on-screen order in both layouts.
        val tiles = listOf(
            "Active today" to stats.activeToday.toString(),
            "Phones" to stats.phones.toString(),
            "Computers" to stats.computers.toString(),
        )
        if (stacked) {
            tiles.chunked(2).forEach { rowTiles ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    rowTiles.forEach { (label, value) ->
                        OraStatTile(label, value, Modifier.weight(1f))
                    }
                    // With three tiles, chunked(2) yields rows of two and one. This spacer takes
                    // the empty slot so the lone tile keeps half width, matching the row above.
                    if (rowTiles.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Equal weights split the full row width evenly among the three tiles.
                tiles.forEach { (label, value) ->
                    OraStatTile(label, value, Modifier.weight(1f))
                }
            }
        }
    }
}
