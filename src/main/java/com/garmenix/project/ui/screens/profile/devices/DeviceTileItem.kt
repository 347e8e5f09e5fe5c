/*
 * Renders one tile per device session and its sign-out menu. It takes the time since the session's
 * lastActiveAt from OraClock and decides whether the session counts as recently active. It then
 * picks surface, icon and text colours from oraSemanticColors by isCurrent and that recency. The
 * header row holds a platform icon chosen by platformIcon and, only when a sign-out callback is
 * given, DeviceTileMenu. That menu keeps its own expanded state and closes itself before calling
 * the callback. ago turns the elapsed milliseconds into a coarse label for sessions other than the
 * current one.
 */
package com.garmenix.project.ui.screens.profile.devices

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PhoneIphone
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.DeviceSessionDomain
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.common.MenuActionItem
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.theme.oraSemanticColors

// A session not seen within RECENTLY_ACTIVE_MS (and not the current one) reports its
// real lastActiveAt age and reads muted.
private const val MINUTE_MS = 60_000L
private const val HOUR_MS = 3_600_000L
private const val DAY_MS = 86_400_000L
/**
 * Fifteen minutes works out to 900_000 ms.
 */
private const val RECENTLY_ACTIVE_MS = 15 * MINUTE_MS

/**
 * One trusted-devices tile: a 42dp rounded "platform" icon block top-left, the
 * overflow menu pinned top-right on the same row, then a bold name, a status line
 * with a dot, and a meta line. The current device gets an accentContainer surface.
 */
@Composable
fun DeviceTileItem(
    device: DeviceSessionDomain,
    onSignOut: (() -> Unit)?,
) {
    val c = oraSemanticColors()
    val lastActiveMs = device.lastActiveAt.toEpochMilliseconds()
    // Elapsed time is read during composition, so the label only changes when the tile recomposes.
    // If lastActiveAt is ahead of OraClock, ms goes negative and the session still counts as
    // recent, shown as "just now".
    val ms = OraClock.now().toEpochMilliseconds() - lastActiveMs
    // The session making this request is, by definition, live right now; every other
    // session is only as fresh as its last recorded beacon.
    val recentlyActive = device.isCurrent || ms < RECENTLY_ACTIVE_MS

    // Clip comes before background so the fill takes the rounded shape. Padding comes after it so
    // the fill also covers the inset.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(18.dp))
            .background(if (device.isCurrent) c.accentContainer else c.card)
            .padding(start = 14.dp, end = 4.dp, top = 12.dp, bottom = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Icon anchors top-left; the overflow menu pins top-right on the same row.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // The icon block reuses the accent pair only for the current device, matching the
            // tile's accentContainer surface.
            Box(
                Modifier
                    .size(42.dp)
                    .background(
                        if (device.isCurrent) c.accent else c.segmentTrack,
                        RoundedCornerShape(13.dp),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The raw platform string doubles as the accessibility label.
                Icon(
                    platformIcon(device.platform),
                    contentDescription = device.platform,
                    modifier = Modifier.size(22.dp),
                    tint = if (device.isCurrent) c.onAccent else c.onNeutralPill,
                )
            }
            // The weighted spacer pushes the menu to the trailing edge. With no callback it just
            // fills the row, leaving the icon alone on the left.
            Spacer(Modifier.weight(1f))
            // A null callback removes the overflow button entirely rather than showing a disabled
            // one.
            if (onSignOut != null) {
                DeviceTileMenu(deviceName = device.deviceName, onSignOut = onSignOut)
            }
        }

        // The end inset keeps long names clear of the trailing edge.
        Column(
            verticalArrangement = Arrangement.spacedBy(3.dp),
            modifier = Modifier.padding(end = 10.dp),
        ) {
            Text(
                device.deviceName,
                color = c.text,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 18.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )

            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Box(
                    Modifier
                        .size(7.dp)
                        .background(if (recentlyActive) c.positive else c.caption, CircleShape),
                )
                // For a non-current session seen 20 minutes ago, this reads "Active 20m ago" in
                // muted colour with a caption-coloured dot. The current device always reads "This
                // device", whatever ms is.
                Text(
                    if (device.isCurrent) "This device" else "Active ${ago(ms)}",
                    color = if (recentlyActive) c.positive else c.muted,
                    fontSize = 12.sp,
                    maxLines = 1,
                )
            }

            // Platform "iOS" with appVersion "1.2" gives "iOS · Ora 1.2". A null appVersion is
            // dropped by listOfNotNull, leaving just "iOS" with no separator.
            Text(
                listOfNotNull(device.platform, device.appVersion?.let { "Ora $it" }).joinToString(" · "),
                color = c.caption,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Per-device overflow actions: a 40dp icon button (18dp glyph) opening a
 * MoneyDropdownMenu with a destructive sign-out row.
 */
@Composable
private fun DeviceTileMenu(
    deviceName: String,
    onSignOut: () -> Unit,
) {
    val c = oraSemanticColors()
    // Each tile's menu remembers its own open state across recompositions.
    var expanded by remember { mutableStateOf(false) }
    Box {
        IconButton(
            onClick = { expanded = true },
            modifier = Modifier.size(40.dp),
        ) {
            Icon(
                Icons.Filled.MoreVert,
                contentDescription = "Actions for $deviceName",
                Modifier.size(18.dp),
                tint = c.muted,
            )
        }
        // Dismissing the menu resets expanded, so the next tap can open it again.
        MoneyDropdownMenu(expanded, { expanded = false }, minWidth = 200.dp) {
            // The menu is closed before onSignOut runs, so it is not left open while the sign-out
            // proceeds.
            MenuActionItem("Sign out", { expanded = false; onSignOut() }, Icons.AutoMirrored.Filled.Logout, destructive = true)
        }
    }
}

/**
 * Matching is exact and case-sensitive, so "ios", "Android" or any unknown value falls through to
 * the Android phone glyph.
 */
private fun platformIcon(platform: String): ImageVector = when (platform) {
    "iOS" -> Icons.Default.PhoneIphone
    "Desktop" -> Icons.Default.Computer
    else -> Icons.Default.PhoneAndroid
}

/**
 * Integer division truncates. For example, 5_400_000 ms (90 minutes) gives "1h ago" and 119_999 ms
 * gives "1m ago".
 */
private fun ago(ms: Long): String = when {
    ms < MINUTE_MS -> "just now"
    ms < HOUR_MS -> "${ms / MINUTE_MS}m ago"
    ms < DAY_MS -> "${ms / HOUR_MS}h ago"
    else -> "${ms / DAY_MS}d ago"
}
