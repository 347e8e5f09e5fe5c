package com.garmenix.project.ui.screens.profile.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.ThemeMode
import com.garmenix.project.ui.screens.authentication.ProfileItem
import com.garmenix.project.ui.screens.composables.navigation.NavNotificationBadge

// ── Theme Mode Picker ───────────────────────────────────────────
@Composable
fun ThemeModeItem(
    themeMode: ThemeMode,
    onSelect: (ThemeMode) -> Unit,
    isDesktop: Boolean = false,
    standalone: Boolean = true,
) {
    data class Option(val mode: ThemeMode, val label: String, val icon: ImageVector, val tint: Color)

    // Each ThemeMode value needs an entry here, because the lookup of the active option below uses
    // first(), which throws NoSuchElementException when no entry matches.
    val options = listOf(
        Option(ThemeMode.LIGHT, "Light", Icons.Filled.LightMode, Color(0xFFF59E0B)),
        Option(ThemeMode.DARK, "Dark", Icons.Filled.DarkMode, Color(0xFF6366F1)),
        Option(ThemeMode.SYSTEM, "System", Icons.Filled.PhoneAndroid, Color(0xFF22C55E)),
    )

    // The row is built once as a lambda so the same content can be drawn inside a card or bare,
    // depending on standalone.
    val rowContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth().padding(
                horizontal = if (standalone) (if (isDesktop) 16.dp else 12.dp) else 0.dp,
                vertical = if (isDesktop) 14.dp else 10.dp
            ),
            horizontalArrangement = Arrangement.spacedBy(if (isDesktop) 16.dp else 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Theme icon box
            val activeOption = options.first { it.mode == themeMode }
            Box(
                modifier = Modifier
                    .size(if (isDesktop) 48.dp else 40.dp)
                    .clip(RoundedCornerShape(if (isDesktop) 10.dp else 8.dp))
                    .background(activeOption.tint.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    activeOption.icon,
                    null,
                    modifier = Modifier.size(if (isDesktop) 24.dp else 20.dp),
                    tint = activeOption.tint
                )
            }
            // weight(1f) gives this column all the leftover width, which keeps the icon box at the
            // start of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(if (isDesktop) 6.dp else 4.dp),
            ) {
                Text(
                    "Theme",
                    style = if (isDesktop) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Medium,
                    color = MaterialTheme.colorScheme.onSurface
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Tapping the chip that is already selected still calls onSelect with the same
                    // mode.
                    options.forEach { opt ->
                        val selected = opt.mode == themeMode
                        // The clip comes before clickable so the press ripple follows the 6dp
                        // rounded chip rather than a rectangle.
                        Surface(
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .clickable { onSelect(opt.mode) },
                            shape = RoundedCornerShape(6.dp),
                            color = if (selected) {
                                // A selected chip takes a faint wash of its own tint, and an
                                // unselected one falls back to a neutral surface variant.
                                opt.tint.copy(alpha = 0.18f)
                            } else {
                                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                            },
                            tonalElevation = 0.dp,
                        ) {
                            Row(
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(
                                    opt.icon,
                                    null,
                                    modifier = Modifier.size(12.dp),
                                    tint = if (selected) opt.tint else MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                Text(
                                    opt.label,
                                    style = MaterialTheme.typography.labelSmall,
                                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                                    color = if (selected) opt.tint else MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // When standalone is false, the row gets no surface and no horizontal padding, so it sits
    // flush inside whatever container the caller provides.
    if (standalone) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(if (isDesktop) 10.dp else 8.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 2.dp,
            shadowElevation = 0.dp,
        ) { rowContent() }
    } else {
        rowContent()
    }
}

// ── Auto Update Toggle ──────────────────────────────────────────
@Composable
fun AutoUpdateToggleItem(
    isAutoUpdatePaused: Boolean,
    onToggle: () -> Unit,
    isDesktop: Boolean = false,
    standalone: Boolean = true,
) {
    val rowContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth().padding(
                horizontal = if (standalone) (if (isDesktop) 16.dp else 12.dp) else 0.dp,
                vertical = if (isDesktop) 14.dp else 10.dp
            ),
            horizontalArrangement = Arrangement.spacedBy(if (isDesktop) 16.dp else 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(if (isDesktop) 48.dp else 40.dp)
                    .clip(RoundedCornerShape(if (isDesktop) 10.dp else 8.dp))
                    .background(MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.Sync,
                    null,
                    modifier = Modifier.size(if (isDesktop) 24.dp else 20.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
            // This column takes all remaining width, which pushes the switch to the end of the
            // row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(if (isDesktop) 4.dp else 2.dp),
            ) {
                Text(
                    "Auto update",
                    style = if (isDesktop) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Medium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // On mobile this text is held to one line, so a longer status is cut off.
                Text(
                    if (isAutoUpdatePaused) "Off — won't check for new versions"
                    else "On — automatically checks for updates",
                    style = if (isDesktop) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = if (isDesktop) 2 else 1,
                )
            }
            // The switch shows on when updates are not paused. The new checked value is ignored
            // and only onToggle is called, so the switch changes only once the caller flips
            // isAutoUpdatePaused.
            Switch(
                checked = !isAutoUpdatePaused,
                onCheckedChange = { onToggle() },
            )
        }
    }

    if (standalone) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(if (isDesktop) 10.dp else 8.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 2.dp,
            shadowElevation = 0.dp,
        ) { rowContent() }
    } else {
        rowContent()
    }
}

// ── Profile List Item ───────────────────────────────────────────
@Composable
fun ProfileListItem(
    item: ProfileItem,
    onClickCard: () -> Unit,
    isDesktop: Boolean = false,
    iconTint: Color = MaterialTheme.colorScheme.primary,
    iconBackground: Color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f),
    standalone: Boolean = true,
    unreadCount: Int = 0,
) {
    // clickable is applied before padding, so the whole row, including its padded edges, is the
    // tap target.
    val rowContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth()
                .clickable(onClick = onClickCard)
                .padding(
                    horizontal = if (standalone) {
                        if (isDesktop) 16.dp else 12.dp
                    } else {
                        0.dp
                    },
                    vertical = if (isDesktop) 14.dp else 10.dp
                ),
            horizontalArrangement = Arrangement.spacedBy(if (isDesktop) 16.dp else 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icon box with consistent size for alignment
            Box(
                modifier = Modifier.size(if (isDesktop) 48.dp else 40.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // matchParentSize fills the outer 40/48dp box without changing its measured size.
                // The clip is applied to this inner box only, so the badge drawn alongside it is
                // not cut off.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .clip(RoundedCornerShape(if (isDesktop) 10.dp else 8.dp))
                        .background(iconBackground),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(item.icon, null, modifier = Modifier.size(if (isDesktop) 24.dp else 20.dp), tint = iconTint)
                }
                // A count of zero or less shows no badge.
                if (unreadCount > 0) {
                    // The badge is anchored to the top-end corner and nudged 5dp right and 4dp up,
                    // so it overhangs the icon box. This works only because the outer box is not
                    // clipped.
                    Box(
                        modifier = Modifier.align(Alignment.TopEnd).offset(x = 5.dp, y = (-4).dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        NavNotificationBadge(unreadCount)
                    }
                }
            }
            // This column takes the leftover width, which keeps the chevron pinned to the end of
            // the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(if (isDesktop) 4.dp else 2.dp)
            ) {
                Text(
                    item.title,
                    style = if (isDesktop) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Medium,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // On mobile the description is limited to one line, and on desktop to two. Longer
                // text is cut off.
                Text(
                    item.description,
                    style = if (isDesktop) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = if (isDesktop) 2 else 1
                )
            }
            Icon(
                Icons.Filled.ChevronRight,
                null,
                modifier = Modifier.size(if (isDesktop) 24.dp else 20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f)
            )
        }
    }

    // With standalone set to false, no card is drawn and there is no horizontal padding, so
    // several rows can share the caller's container and line up flush.
    if (standalone) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(if (isDesktop) 10.dp else 8.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 2.dp,
            shadowElevation = 0.dp,
        ) {
            rowContent()
        }
    } else {
        rowContent()
    }
}
