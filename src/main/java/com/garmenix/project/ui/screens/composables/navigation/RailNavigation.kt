/*
 * Renders a collapsible side navigation rail whose width animates between 64dp and 200dp, driven
 * by a saveable expanded flag that the header toggle flips. The current TabNavigator tab is mapped
 * to a label string. That string marks the selected entry, and on click the same labels map back
 * to Tab objects, so the strings must agree in both places. Function entries are filtered per role
 * through AccessManagerUseCase. Koin-injected repositories supply the unread notification count
 * and the store logo. The bottom area holds an optional banner slot, a profile item with a
 * notification badge, and the logout button.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabNavigator
import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.repositories.NotificationHistoryRepository
import com.garmenix.project.domain.repositories.sqldelight.ReceiptBrandingLocalRepository
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.composables.navigation.tabs.CatalogTab
import com.garmenix.project.ui.screens.composables.navigation.tabs.DashboardTab
import com.garmenix.project.ui.screens.composables.navigation.tabs.InventoryTab
import com.garmenix.project.ui.screens.composables.navigation.tabs.OrderTab
import com.garmenix.project.ui.screens.composables.navigation.tabs.ProfileTab
import com.garmenix.project.ui.theme.NavIcons
import com.garmenix.project.ui.theme.CatalogFilled
import com.garmenix.project.ui.theme.CatalogOutline
import com.garmenix.project.ui.theme.DashboardFilled
import com.garmenix.project.ui.theme.DashboardOutline
import com.garmenix.project.ui.theme.InventoryFilled
import com.garmenix.project.ui.theme.InventoryOutline
import com.garmenix.project.ui.theme.OrdersFilled
import com.garmenix.project.ui.theme.OrdersOutline
import kotlinx.coroutines.flow.map
import org.koin.compose.koinInject

/**
 * Navigation rail.
 *
 * ### Responsibilities
 * - Render the nav items filtered by the active employee role.
 * - Highlight the currently-active section.
 * - Expose the employee avatar + logout button.
 * - Switch between collapsed (icon-only) and expanded (icon + label)
 *   states via a toggle in the business header.
 */
@Composable
fun ExpandableNavigationRail(
    tabNavigator: TabNavigator,
    role: RoleDomain?,
    accessManager: AccessManagerUseCase,
    onLogout: () -> Unit,
    isLoggingOut: Boolean = false,
    businessState: BusinessUiState,
    currentUser: UserDomain?
) {
    // The repository is resolved through Koin during composition. The unread count is collected as
    // Compose state starting at 0, so the badge can render before the first emission.
    val notificationHistoryRepository = koinInject<NotificationHistoryRepository>()
    val unreadNotificationCount by notificationHistoryRepository
        .observeUnreadCount()
        .collectAsState(initial = 0)
    // Notification badges are gated on the MANAGE_SETTINGS permission. A null role short-circuits
    // to false, so no badge is shown at all.
    val canSeeNotifications = role?.let { accessManager.canPerformAction(it, AccessAction.MANAGE_SETTINGS) } ?: false

    // rememberSaveable keeps the expanded/collapsed choice across configuration changes and
    // process restoration. The rail starts expanded.
    var expanded by rememberSaveable { mutableStateOf(true) }

    // ── Derive active section from the concrete Tab object ───────────────────
    val selectedItem = when (tabNavigator.current) {
        // Selection works by string equality against RailNavEntry labels, so these strings must
        // match the entries and the click mapping below. For example, current == OrderTab gives
        // "Orders", which highlights the Orders entry. Any other tab yields "", which matches no
        // entry, so nothing is highlighted.
        DashboardTab -> "Dashboard"
        CatalogTab   -> "Catalog"
        OrderTab     -> "Orders"
        InventoryTab -> "Inventory"
        ProfileTab   -> "Profile"
        else         -> ""
    }

    // A default BusinessDomain covers both the state before the first emission and a null emitted
    // by the flow, so activeBusiness is never null below.
    val activeBusiness = businessState.activeBusiness.collectAsState(initial = BusinessDomain()).value ?: BusinessDomain()
    val businessName = activeBusiness.name.trim()
    
    val brandingLocalRepository = koinInject<ReceiptBrandingLocalRepository>()
    // Keying remember on businessId rebuilds the mapped flow only when the active business
    // changes. Without the key, each recomposition would build a new flow and collectAsState would
    // restart collection. The logo stays null until branding emits, or when the emitted branding
    // is null.
    val storeLogoUrl by remember(activeBusiness.businessId) {
        brandingLocalRepository.observeBranding(activeBusiness.businessId).map { it?.logoUrl }
    }.collectAsState(initial = null)

    // One icon size is shared by every rail item and the logout button, so their icons line up in
    // both rail states.
    val iconSize       = 22.dp
    val railWidthExpanded  = 200.dp
    val railWidthCollapsed = 64.dp
    // The medium-bouncy, low-stiffness spring can briefly overshoot 200dp or undershoot 64dp
    // before settling.
    val railWidth by animateDpAsState(
        targetValue   = if (expanded) railWidthExpanded else railWidthCollapsed,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow),
        label         = "railWidth",
    )

    Row(
        modifier            = Modifier.fillMaxHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment   = Alignment.Top
    ) {
        // The Surface width follows the animated value, so its contents are laid out against a
        // changing width on every animation frame.
        Surface(
            modifier        = Modifier.width(railWidth).fillMaxHeight(),
            color           = MaterialTheme.colorScheme.surface
        ) {
            Column(
                modifier            = Modifier.fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Business header + collapse toggle
                RailHeaderSection(
                    expanded      = expanded,
                    businessName  = businessName,
                    storeLogoUrl  = storeLogoUrl,
                    onToggleExpand = { expanded = !expanded }
                )

                // Divider below business section
                HorizontalDivider(
                    modifier  = Modifier.padding(horizontal = 12.dp),
                    color     = MaterialTheme.colorScheme.outlineVariant
                )

                // This gap separates the header divider from the first function entry.
                Spacer(modifier = Modifier.height(8.dp))

                // ── Function nav items — role-filtered ─
                val navItems = buildList {
                    // The order of the adds sets the display order: Dashboard, Catalog, Orders,
                    // Inventory. Each entry is checked independently. A null role, or a role
                    // lacking all four actions, gives an empty list, but the profile and logout
                    // items below still render.
                    if (role != null) {
                        if (accessManager.canPerformAction(role, AccessAction.VIEW_REPORTS))
                            add(RailNavEntry("Dashboard", NavIcons.DashboardOutline, NavIcons.DashboardFilled))
                        if (accessManager.canPerformAction(role, AccessAction.MANAGE_SALES))
                            add(RailNavEntry("Catalog",   NavIcons.CatalogOutline,   NavIcons.CatalogFilled))
                        if (accessManager.canPerformAction(role, AccessAction.MANAGE_ORDERS))
                            add(RailNavEntry("Orders",    NavIcons.OrdersOutline,    NavIcons.OrdersFilled))
                        if (accessManager.canPerformAction(role, AccessAction.MANAGE_INVENTORY))
                            add(RailNavEntry("Inventory", NavIcons.InventoryOutline, NavIcons.InventoryFilled))
                    }
                }

                // weight(1f) gives this list whatever height is left after the header and the
                // bottom items. verticalScroll lets the entries scroll when they exceed that
                // height, which keeps profile and logout pinned at the bottom.
                Column(
                    modifier            = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each entry is selected when its label equals selectedItem, and the click
                    // handler skips navigation for the already-selected entry.
                    navItems.forEach { entry ->
                        NavRailItem(
                            label        = entry.label,
                            iconOutlined = entry.outlined,
                            iconFilled   = entry.filled,
                            expanded     = expanded,
                            selected     = selectedItem == entry.label,
                            iconSize     = iconSize,
                            onClick      = {
                                if (selectedItem != entry.label) {
                                    // Labels map back to the singleton tab objects here. A label
                                    // with no match yields null, and the click then does nothing.
                                    val tab: Tab? = when (entry.label) {
                                        "Catalog"   -> CatalogTab
                                        "Orders"    -> OrderTab
                                        "Inventory" -> InventoryTab
                                        "Dashboard" -> DashboardTab
                                        else -> null
                                    }
                                    // Assigning current switches the visible tab. That recomposes
                                    // this rail and recomputes selectedItem from the new tab.
                                    tab?.let { tabNavigator.current = it }
                                }
                            }
                        )
                    }
                }

                // ── Profile slot ──────────────────────────────────────────────
                HorizontalDivider(
                    modifier  = Modifier.padding(horizontal = 12.dp),
                    color     = MaterialTheme.colorScheme.outlineVariant
                )

                // Optional banner content provided through LocalRailBannerContent
                val bannerSlot = LocalRailBannerContent.current
                // The banner receives the expanded flag so it can adapt to the rail width. When no
                // content is provided through the composition local, nothing is drawn here.
                if (bannerSlot != null) {
                    bannerSlot(expanded)
                }

                // This small gap sits between the divider or banner and the profile item.
                Spacer(modifier = Modifier.height(4.dp))

                // Profile is outside the role-filtered list, so it is shown for every role,
                // including a null role.
                NavRailItem(
                    label        = "Profile",
                    expanded     = expanded,
                    selected     = selectedItem == "Profile",
                    iconSize     = iconSize,
                    onClick      = {
                        if (selectedItem != "Profile")
                            tabNavigator.current = ProfileTab
                    },
                    icon = {
                        Box {
                            // The avatar takes the possibly-null current user and the shared icon
                            // size.
                            RailProfileAvatar(currentUser, iconSize)
                            // When the rail is collapsed, the badge is overlaid on the avatar's
                            // top-end corner, shifted 5dp right and 4dp up. When expanded, the
                            // badge appears only through the trailing slot.
                            if (canSeeNotifications && !expanded) {
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .offset(x = 5.dp, y = (-4).dp)
                                ) {
                                    // The same unread count feeds both badge positions, so both
                                    // always show one value.
                                    NavNotificationBadge(count = unreadNotificationCount)
                                }
                            }
                        }
                    },
                    trailing = {
                        if (canSeeNotifications) {
                            // This trailing badge is composed whenever the user may see
                            // notifications, in either rail state.
                            NavNotificationBadge(count = unreadNotificationCount)
                        }
                    }
                )

                // isLoggingOut is passed straight through with the expanded flag, shared icon size
                // and logout callback.
                LogoutButton(expanded, iconSize, onLogout, isLoggingOut)

                // Bottom padding keeps the logout button off the rail's lower edge.
                Spacer(modifier = Modifier.height(8.dp))
            }
        }

        // Vertical separator between nav rail and content
        Box(modifier = Modifier.width(1.dp).fillMaxHeight().background(MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)))
    }
}
