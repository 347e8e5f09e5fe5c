package com.garmenix.project.ui.screens.team.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.common.OraInitialsAvatar
import com.garmenix.project.ui.screens.composables.common.OraPill
import com.garmenix.project.ui.screens.team.TeamMember
import kotlin.time.Instant

/**
 * Small, shared visual building blocks for the Team screen: a deterministic
 * avatar colour, the role pill, a status dot, and the plain-text role /
 * privilege summaries the app owner reads.
 */

private val avatarPalette = listOf(
    Color(0xFF22C55E),
    Color(0xFFF59E0B),
    Color(0xFF3B82F6),
    Color(0xFF8B5CF6),
    Color(0xFF14B8A6),
    Color(0xFFF97316),
)

/** A stable, calm colour for a member's avatar, derived from the user id. */
fun avatarColorFor(id: String): Color =
    avatarPalette[kotlin.math.abs(id.hashCode() % avatarPalette.size)]

/** The tint for a role pill, by predefined role. */
fun roleColor(role: DomainPredefinedRole?): Color = when (role) {
    // Staff and a missing role share the fallback green.
    DomainPredefinedRole.OWNER -> Color(0xFFF59E0B)
    DomainPredefinedRole.MANAGER -> Color(0xFF3B82F6)
    DomainPredefinedRole.KITCHEN -> Color(0xFF16A34A)
    else -> Color(0xFF22C55E)
}

/** A one-line plain-English description of what a predefined role is for. */
fun roleDescription(role: DomainPredefinedRole): String = when (role) {
    // The `when` has no `else`, so a new predefined role will not compile until it gets a
    // description here.
    DomainPredefinedRole.OWNER -> "Full access, like you"
    DomainPredefinedRole.MANAGER -> "Runs the shop day to day"
    DomainPredefinedRole.KITCHEN -> "Kitchen display and order prep"
    DomainPredefinedRole.STAFF -> "Sells at the counter"
}

/** The member's role as the app owner would say it. */
fun TeamMember.roleText(): String = role?.displayName() ?: "No role"

/** When someone was last signed in, in gentle plain language. */
fun lastActiveText(lastLogin: Instant?): String {
    // A missing login reads as never signed in, not as long ago.
    if (lastLogin == null) return "Not signed in yet"
    // A login later than the current clock gives negative minutes, which falls into "Just now".
    val minutes = (OraClock.now() - lastLogin).inWholeMinutes
    return when {
        minutes < 2 -> "Just now"
        minutes < 60 -> "$minutes min ago"
        // 1,440 is minutes per day and hours round down, so 150 minutes shows "2 h ago".
        minutes < 1_440 -> "${minutes / 60} h ago"
        // 2,880 is two days and 43,200 is thirty days. 4,000 minutes shows "2 days ago".
        minutes < 2_880 -> "Yesterday"
        minutes < 43_200 -> "${minutes / 1_440} days ago"
        else -> "Over a month ago"
    }
}

/**
 * The skimmable, plain-language summary of what a role can do.
 *
 * Owner and kitchen get a one-line summary; any other role is read straight
 * off its privileges. Each line carries whether it is allowed, so the UI can
 * dim what's off.
 */
fun accessSummary(role: RoleDomain?): List<AccessLine> {
    /**
     * A missing role yields a single dimmed line, never an empty list.
     */
    if (role == null) return listOf(AccessLine("No access set yet", allowed = false))
    /**
     * Owner and kitchen get one fixed line whatever their privilege flags say.
     */
    return when (role.roleName) {
        DomainPredefinedRole.OWNER -> listOf(
            AccessLine("Everything, including team, stores and settings", allowed = true),
        )
        DomainPredefinedRole.KITCHEN -> listOf(
            AccessLine("Kitchen display and order prep", allowed = true),
        )
        else -> {
            // A line counts as allowed when either the broad manage flag or any narrower flag for
            // that area is set.
            val p = role.privileges
            val candidates = listOf(
                Triple(
                    p.manageSales || p.salesCheckout,
                    "Sell and take payments",
                    "Can't sell",
                ),
                Triple(
                    p.manageInventory || p.inventoryRestock ||
                            p.inventoryAdjustStock || p.inventoryAdjustPrices || p.inventoryFullEdit,
                    "Restock and adjust stock or prices",
                    "Can't change stock or prices",
                ),
                Triple(
                    p.viewReports,
                    "See reports",
                    "Can't see reports",
                ),
                Triple(
                    p.manageUsers || p.usersInvite,
                    "Manage the team",
                    "Can't manage the team",
                ),
                Triple(
                    p.manageSettings || p.settingsUpdateBusiness,
                    "Change business settings",
                    "Can't change settings",
                ),
            )
            // Other roles always get five lines. Both filters keep candidate order inside each
            // group.
            val lines = candidates.map { (allowed, on, off) ->
                AccessLine(text = if (allowed) on else off, allowed = allowed)
            }
            // Put what's allowed first, dimmed lines last.
            lines.filter { it.allowed } + lines.filterNot { it.allowed }
        }
    }
}

/** A round initials avatar in the member's stable colour. */
@Composable
fun TeamMemberAvatar(name: String, id: String, size: Dp = 40.dp) {
    OraInitialsAvatar(
        name = name,
        size = size,
        foreground = avatarColorFor(id),
    )
}

/** The quiet role pill used on every member row. */
@Composable
fun TeamRoleChip(label: String, role: DomainPredefinedRole?) {
    OraPill(text = label, foreground = roleColor(role))
}

/** A tiny dot showing whether a member is active. */
@Composable
fun TeamStatusDot(active: Boolean) {
    Box(
        modifier = Modifier
            .size(8.dp)
            .background(
                color = if (active) Color(0xFF22C55E) else Color(0xFF9CA3AF),
                shape = CircleShape,
            ),
    )
}
