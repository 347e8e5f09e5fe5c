package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.composables.common.PinProtectedActionState
import com.garmenix.project.ui.screens.composables.common.camera.ImageSourceLauncher
import com.garmenix.project.ui.screens.composables.common.camera.PickedImage
import com.garmenix.project.ui.screens.orders.OrderAction
import com.garmenix.project.ui.screens.orders.OrderScreenModel
import com.garmenix.project.ui.screens.profile.UserManagementScreen
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoAction
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoUiState
import com.garmenix.project.ui.screens.storesettings.StoreSettingsScreen
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Sizes the stores scaffold to the available width; 900.dp and wider counts as a wide screen.
@Composable
private fun BoxWithConstraintsScope.BusinessManagementBody(
    businessScreenModel: BusinessScreenModel,
    businessState: BusinessUiState,
    navigator: Navigator,
    userState: UserUiState,
    businessDataMap: Map<String, UserDomain?>,
    userScreenModel: UserScreenModel,
    authState: AuthenticationUiState,
    orderScreenModel: OrderScreenModel,
    storeLogo: StoreLogoUiState,
    onStoreLogoAction: (StoreLogoAction) -> Unit,
    canAddBusiness: Boolean,
    onBusinessLimitReached: () -> Unit
) {
    val isWideScreen = this.maxWidth >= 900.dp

    // The raw width is passed along with the flag so the scaffold can size itself beyond the wide
    // or narrow split.
    StoresScaffold(
        businessScreenModel,
        businessState,
        navigator,
        userState,
        businessDataMap,
        userScreenModel,
        authState,
        orderScreenModel,
        storeLogo,
        onStoreLogoAction,
        canAddBusiness,
        onBusinessLimitReached,
        isWideScreen,
        this.maxWidth,
    )
}

/**
 * These helpers pass straight through to Compose state; each write makes composables that read the
 * value recompose.
 */
private fun readSnackbarError(isSnackbarErrorState: MutableState<Boolean>): Boolean = isSnackbarErrorState.value
private fun writeSnackbarError(isSnackbarErrorState: MutableState<Boolean>, value: Boolean) {
    isSnackbarErrorState.value = value
}

private fun readQuery(queryState: MutableState<String>): String = queryState.value
private fun writeQuery(queryState: MutableState<String>, value: String) {
    queryState.value = value
}

private fun readSearchExpanded(searchExpandedState: MutableState<Boolean>): Boolean = searchExpandedState.value
private fun writeSearchExpanded(searchExpandedState: MutableState<Boolean>, value: Boolean) {
    searchExpandedState.value = value
}

private fun onQueryChanged(queryState: MutableState<String>, text: String) {
    writeQuery(queryState, text)
}

/** Collapsing the search also clears the query; expanding is not handled here. */
private fun onSearchExpandedChanged(searchExpandedState: MutableState<Boolean>, queryState: MutableState<String>, expanded: Boolean) {
    // Only a collapse is acted on, and it also empties the query so the search reopens blank.
    if (!expanded) {
        writeSearchExpanded(searchExpandedState, false)
        writeQuery(queryState, "")
    }
}

private fun readSelectedStoreId(selectedStoreIdState: MutableState<String>): String = selectedStoreIdState.value
private fun writeSelectedStoreId(selectedStoreIdState: MutableState<String>, value: String) {
    selectedStoreIdState.value = value
}

private fun readSetupFilter(setupFilterState: MutableState<StoreSetupFilter>): StoreSetupFilter = setupFilterState.value
private fun writeSetupFilter(setupFilterState: MutableState<StoreSetupFilter>, filter: StoreSetupFilter) {
    setupFilterState.value = filter
}

private fun readTypeFilter(typeFilterState: MutableState<BusinessType?>): BusinessType? = typeFilterState.value
private fun writeTypeFilter(typeFilterState: MutableState<BusinessType?>, type: BusinessType?) {
    typeFilterState.value = type
}

/** Runs [action] behind the PIN gate; does nothing when the user cannot manage the business. */
private fun protect(canManageBusiness: Boolean, pinGate: PinProtectedActionState, action: () -> Unit) {
    // Without manage rights the action is dropped silently; with them, the PIN gate decides
    // whether and when it runs.
    if (canManageBusiness) {
        pinGate.request(action)
    }
}

/** Switches the active business to [store] and resets user and order state on success. */
private fun onSwitchBusiness(
    protect: (() -> Unit) -> Unit,
    businessScreenModel: BusinessScreenModel,
    userScreenModel: UserScreenModel,
    orderScreenModel: OrderScreenModel,
    navigator: Navigator,
    store: BusinessDomain,
) = protect {
    businessScreenModel.onAction(
        BusinessAction.HandleSwitchingActiveBusiness(
            businessDomain = store,
            onSuccess = {
                userScreenModel.onAction(UserAction.ClearState)
                orderScreenModel.onAction(OrderAction.ClearState)
                navigator.popUntilRoot()
            },
        ),
    )
}

/** Sends a picked logo image for the current active user. */
private fun onLogoImagePicked(
    protect: (() -> Unit) -> Unit,
    onStoreLogoAction: (StoreLogoAction) -> Unit,
    userState: UserUiState,
    image: PickedImage,
) = protect {
    val bytes = image.bytes
    // With no active user the logo is still sent, with an empty user id.
    val userId = userState.currentActiveUser?.userId ?: ""
    onStoreLogoAction(StoreLogoAction.PickLogo(bytes, userId))
}

/** Builds the list callbacks for [store]; logo, staff and settings actions exist only for the active store. */
private fun storeCallbacks(
    activeBusinessId: String?,
    canManageBusiness: Boolean,
    logoPicker: ImageSourceLauncher,
    navigator: Navigator,
    switchTo: (BusinessDomain) -> Unit,
    protect: (() -> Unit) -> Unit,
    businessScreenModel: BusinessScreenModel,
    store: BusinessDomain,
): StoreCallbacks {
    // A null active business id matches no store, so every store then gets null logo, staff and
    // settings callbacks.
    val isCurrent = store.businessId == activeBusinessId
    // Changing the logo needs both the current store and manage rights; staff and settings below
    // only need the current store, and none of the three goes through the PIN gate.
    val onChangeLogo: (() -> Unit)? = if (isCurrent && canManageBusiness) {
        { logoPicker.launch() }
    } else {
        null
    }
    val onManageStaff: (() -> Unit)? = if (isCurrent) {
        { navigator.push(UserManagementScreen()) }
    } else {
        null
    }
    val onOpenStoreSettings: (() -> Unit)? = if (isCurrent) {
        { navigator.push(StoreSettingsScreen()) }
    } else {
        null
    }
    // Arguments are positional, so their order must follow the StoreCallbacks constructor; the
    // second and third both send the same edit action for this store.
    return StoreCallbacks(
        { switchTo(store) },
        { protect { businessScreenModel.onAction(BusinessAction.ToggleEditBusiness(store, true)) } },
        { protect { businessScreenModel.onAction(BusinessAction.ToggleEditBusiness(store, true)) } },
        { protect { businessScreenModel.onAction(BusinessAction.ResendEmailVerification(store)) } },
        onManageStaff,
        onOpenStoreSettings,
        onChangeLogo,
    )
}

/** Sends picked logo bytes for [logoUserId]. */
private fun onLogoBytesPicked(
    protect: (() -> Unit) -> Unit,
    onStoreLogoAction: (StoreLogoAction) -> Unit,
    logoUserId: String,
    bytes: ByteArray,
) = protect {
    // The owner id comes from the caller here instead of from the current active user.
    onStoreLogoAction(StoreLogoAction.PickLogo(bytes, logoUserId))
}

/** Reads the persisted sales period key. */
private fun readSavedSalesPeriod(savedSalesPeriodState: State<String>): String = savedSalesPeriodState.value

/** Persists the selected sales period in a coroutine. */
private fun onSalesPeriodChange(salesPeriodScope: CoroutineScope, preferenceManager: AppPreferenceManager, period: StoreSalesPeriod) {
    // The save runs on a coroutine, so the stored period can lag behind the one just chosen until
    // it completes.
    salesPeriodScope.launch { saveSalesPeriod(preferenceManager, period) }
}
