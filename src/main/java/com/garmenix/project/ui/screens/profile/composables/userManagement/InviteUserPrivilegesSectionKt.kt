/*
 * Turns each switch change in the invite form into a new DomainPrivileges value and hands it to
 * the caller's onPrivilegesChange callback. None of these functions keeps state, and each returns
 * only what that callback returns. Single-privilege handlers use copy with one named argument, so
 * every other field carries over from the snapshot passed in. Group handlers delegate to
 * withUserAccess, withSettingsAccess and withSalesAccess, which decide which fields move together.
 * The caller must pass the current privileges on every call, because each result is built only
 * from the given snapshot.
 */
package com.garmenix.project.ui.screens.profile.composables.userManagement

import com.garmenix.project.domain.models.supabase.DomainPrivileges
import com.garmenix.project.ui.screens.profile.composables.userManagement.utils.withSalesAccess
import com.garmenix.project.ui.screens.profile.composables.userManagement.utils.withSettingsAccess
import com.garmenix.project.ui.screens.profile.composables.userManagement.utils.withUserAccess

// Switch handlers for the invite section: each one sets a single privilege
// (or an access group) to the toggled value and passes the updated copy on.

internal fun toggleCreateTableDay(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(createTable_Day = enabled))

/**
 * The callback fires even when enabled already equals manageModels, so the caller receives an
 * equal copy and has to accept an update that changes nothing.
 */
internal fun toggleManageModels(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(manageModels = enabled))

/**
 * Which privileges belong to the user-access group is decided in withUserAccess, not here, so
 * changing that group means changing the helper rather than this handler.
 */
internal fun toggleUserAccess(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.withUserAccess(enabled))

/**
 * For example, with createOrder false and showPrices true, calling this with enabled true passes
 * on a value where createOrder is true and showPrices is still true.
 */
internal fun toggleCreateOrder(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(createOrder = enabled))

internal fun toggleCreateClient(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(createClient = enabled))

internal fun toggleEditClients(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(editClients = enabled))

internal fun toggleScheduleDelivery(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(scheduleDelivery = enabled))

internal fun toggleApartarClient(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(apartarClient = enabled))

internal fun toggleViewProfilePic(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(viewProfilePic = enabled))

/**
 * Because withSettingsAccess may rewrite several fields at once, calling it can replace values
 * that single-privilege toggles set earlier on the same snapshot.
 */
internal fun toggleSettingsAccess(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.withSettingsAccess(enabled))

internal fun toggleEditProfile(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(editProfile = enabled))

internal fun toggleEditVersion(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(editVersion = enabled))

internal fun toggleChangePassword(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(changePassword = enabled))

internal fun toggleCloseSession(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(closeSession = enabled))

internal fun toggleDeleteUser(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(deleteUser = enabled))

/**
 * The value built by withSalesAccess is forwarded unchanged; this handler touches no field itself.
 */
internal fun toggleSalesAccess(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.withSalesAccess(enabled))

internal fun toggleCreateItem(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(createItem = enabled))

/**
 * nativeCameraAccess and zxingCameraAccess are separate fields, so this switch leaves
 * zxingCameraAccess as it was in the snapshot.
 */
internal fun toggleNativeCameraAccess(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(nativeCameraAccess = enabled))

internal fun toggleZxingCameraAccess(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(zxingCameraAccess = enabled))

internal fun toggleShowDescription(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(showDescription = enabled))

internal fun toggleShowStock(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(showStock = enabled))

/**
 * Only showPrices changes here; showStock and showDescription have their own handlers above and
 * are carried over as they were.
 */
internal fun toggleShowPrices(
    onPrivilegesChange: (DomainPrivileges) -> Unit,
    domainPrivileges: DomainPrivileges,
    enabled: Boolean,
) = onPrivilegesChange(domainPrivileges.copy(showPrices = enabled))
