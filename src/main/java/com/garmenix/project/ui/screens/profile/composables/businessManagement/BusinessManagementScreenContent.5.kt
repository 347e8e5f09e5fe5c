package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.orders.OrderScreenModel
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoUiState
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import com.garmenix.project.ui.theme.OraSemanticColors

// Scaffold body: fills the available space inside the scaffold padding and lays out the stores content.
@Composable
private fun storesScaffoldLambda43(
    visibleStores: List<BusinessDomain>,
    isWide: Boolean,
    selectedStoreId: MutableState<String?>,
    singleStore: BusinessDomain?,
    businessState: BusinessUiState,
    stores: List<BusinessDomain>,
    activeBusinessId: String?,
    businessDataMap: Map<String, Any>,
    storeLogo: StoreLogoUiState,
    salesPeriod: StoreSalesPeriod,
    callbacksFor: (String) -> StoreCardCallbacks,
    logoEditor: StoreLogoEditor,
    canAddBusiness: Boolean,
    requestAdd: () -> Unit,
    onSalesPeriodChange: (StoreSalesPeriod) -> Unit,
    showSearch: Boolean,
    query: MutableState<String>,
    setupFilter: MutableState<String>,
    typeFilter: MutableState<String>,
    colors: OraSemanticColors,
    padding: PaddingValues
) {
    // Padding is applied after fillMaxSize, so the content fills only the area inside the scaffold
    // insets and the measured constraints exclude them.
    BoxWithConstraints(modifier = Modifier.fillMaxSize().padding(padding)) {
        // The BoxWithConstraints scope is passed as the last argument so the content can size
        // itself from the available width and height.
        storesScaffoldLambda43Content(
            visibleStores,
            isWide,
            selectedStoreId,
            singleStore,
            businessState,
            stores,
            activeBusinessId,
            businessDataMap,
            storeLogo,
            salesPeriod,
            callbacksFor,
            logoEditor,
            canAddBusiness,
            requestAdd,
            onSalesPeriodChange,
            showSearch,
            query,
            setupFilter,
            typeFilter,
            colors,
            this
        )
    }
}

// Creates the new business, then closes the add-business form.
private fun storesScaffoldLambda44(
    businessScreenModel: BusinessScreenModel,
    userScreenModel: UserScreenModel,
    owner: UserDomain?,
    newBusiness: BusinessDomain,
    referralCode: String?
) {
    // The creation callback is built from the same newBusiness and owner that are submitted, so
    // the follow-up step works on exactly the business sent here; referralCode is passed through
    // unchanged, null included.
    businessScreenModel.onAction(
        BusinessAction.CreateBusiness(
            newBusiness,
            storesScaffoldCreateBusinessCallback(userScreenModel, newBusiness, owner),
            referralCode
        )
    )
    // The form is closed unconditionally right after the create action is dispatched; any result
    // of the creation is left to the callback.
    businessScreenModel.onAction(BusinessAction.ToggleShowAddBusiness(false))
}

// Saves the edited business, then closes the edit form.
private fun storesScaffoldLambda46(
    businessScreenModel: BusinessScreenModel,
    updatedBusiness: BusinessDomain
) {
    businessScreenModel.onAction(BusinessAction.UpdateBusiness(updatedBusiness))
    // Dispatched only after the update action, so the edited business is handed over before the
    // edit form is reset with no selected business.
    businessScreenModel.onAction(BusinessAction.ToggleEditBusiness(null, false))
}

// Re-runs StoresScaffold with the same arguments on recomposition.
@Composable
private fun storesScaffoldLambda48(
    businessScreenModel: BusinessScreenModel,
    businessState: BusinessUiState,
    navigator: Navigator,
    userState: UserUiState,
    businessDataMap: Map<String, Any>,
    userScreenModel: UserScreenModel,
    authState: AuthenticationUiState,
    orderScreenModel: OrderScreenModel,
    storeLogo: StoreLogoUiState,
    onStoreLogoAction: (Any) -> Unit,
    canAddBusiness: Boolean,
    onBusinessLimitReached: () -> Unit,
    isWide: Boolean,
    barWidth: Float
) {
    // Named arguments keep values of the same type, such as the Boolean and Float ones, bound to
    // the intended parameters.
    StoresScaffold(
        businessScreenModel = businessScreenModel,
        businessState = businessState,
        navigator = navigator,
        userState = userState,
        businessDataMap = businessDataMap,
        userScreenModel = userScreenModel,
        authState = authState,
        orderScreenModel = orderScreenModel,
        storeLogo = storeLogo,
        onStoreLogoAction = onStoreLogoAction,
        canAddBusiness = canAddBusiness,
        onBusinessLimitReached = onBusinessLimitReached,
        isWide = isWide,
        barWidth = barWidth
    )
}
