package com.garmenix.project.ui.screens.catalog

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.repositories.ReceiptDeliveryRepository
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerUiState
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersUiState
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentScreenModel
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentUiState
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.user.UserUiState
import kotlinx.coroutines.CoroutineScope

/** The states, models and holders the catalog body reads, handed down from CatalogScreen.Content. */
class CatalogBodyContext(
    val businessState: State<BusinessUiState>,
    val businessDetails: State<BusinessDomain>,
    val productState: State<ProductUiState>,
    val catalogState: State<CatalogUiState>,
    val customerPickerState: State<CustomerPickerUiState>,
    val regularOrdersState: State<CatalogRegularOrdersUiState>,
    val liveProducts: State<List<ProductDomain>>,
    val facetFlowState: State<FacetFlowUiState>,
    val paymentState: State<PaymentUiState>,
    val authState: State<AuthenticationUiState>,
    val userState: State<UserUiState>,
    val canPrintReceiptAction: Boolean,
    val canEmailReceiptAction: Boolean,
    val businessType: BusinessType,
    val showErrorDialog: MutableState<Boolean>,
    val catalogScreenModel: CatalogScreenModel,
    val completedReceiptOrder: MutableState<OrderDomain?>,
    val receiptEmailAddress: MutableState<String>,
    val receiptStatusMessage: MutableState<String?>,
    val regularOrderEditorScreenModel: RegularOrderEditorScreenModel,
    val userId: String,
    val paymentScreenModel: PaymentScreenModel,
    val productScreenModel: ProductScreenModel,
    val snackbarHostState: SnackbarHostState,
    val creditLedgerLocal: CreditLedgerLocalRepository,
    val scope: CoroutineScope,
    val analyticsTracker: AnalyticsTracker,
    val receiptDeliveryRepository: ReceiptDeliveryRepository,
    val receiptActionInProgress: MutableState<Boolean>,
)
