package com.garmenix.project.ui.screens.composables.inventory.dialog

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.koin.koinScreenModel
import com.garmenix.project.domain.models.DeviceType
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.repository.MobileServiceRepository
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowStep
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel
import org.koin.compose.koinInject

/**
 * AddInventoryDialog - Multi-step dialog for adding inventory items.
 *
 * Features:
 * - Facet Flow integration for category pre-selection (from FAB)
 * - Facet Flow integration for EXPENSE type (from shopping cart icon)
 * - Type selection based on BusinessType (for menu access)
 * - Product/Service/Raw Material specific configuration
 * - Responsive layout for large and small screens
 *
 * @param modifier Modifier for the dialog
 * @param preSelectedStepIds Pre-selected step IDs from Facet Flow (from FAB only)
 * @param isExpenseMode Whether the dialog should open in EXPENSE mode (Buy Raw Material flow)
 * @param isBuyRawMaterialMode Whether the dialog should open in RAW_MATERIAL mode with expense info panel shown
 * @param isAddRawMaterialMode Whether the dialog should open in RAW_MATERIAL mode without expense info panel
 * @param uploadRawMaterialReceiptOnby When true, opens Raw Materials tab for receipt upload and picker-auto-switches to COST detail.
 * @param onInventoryAdded Callback when inventory is successfully added (passes inventoryId and InventoryType)
 * @param onAddProductItem Callback to navigate to product item addition
 * @param onClickAddExpense Callback to navigate to add expense screen (from PAYMENT type)
 * @param onClickAddRawMaterial Callback to navigate to add raw materials screen (from RAW_MATERIAL type)
 * @param onDismiss Callback when dialog is dismissed
 */
@Composable
fun AddInventoryFullScreen(
    modifier: Modifier = Modifier,
    preSelectedStepIds: Set<Int> = emptySet(),
    isExpenseMode: Boolean = false,
    isBuyRawMaterialMode: Boolean = false,
    isAddRawMaterialMode: Boolean = false,
    uploadRawMaterialReceiptOnby: Boolean = false,
    onInventoryAdded: (inventoryId: String, type: InventoryType) -> Unit,
    onAddProductItem: (inventoryId: String, inventoryName: String, businessType: BusinessType) -> Unit,
    onClickAddExpense: (inventoryId: String?, stepIds: Set<Int>) -> Unit,
    onClickAddRawMaterial: (inventoryId: String?, stepIds: Set<Int>) -> Unit,
    onDismiss: () -> Unit
) {
    val facetFlowScreenModel = koinScreenModel<FacetFlowScreenModel>()
    val facetFlowState by facetFlowScreenModel.state.collectAsState()
    val authenticationScreenModel = koinScreenModel<AuthenticationScreenModel>()
    val authState by authenticationScreenModel.state.collectAsState()
    val productScreenModel = koinScreenModel<ProductScreenModel>()
    val productState by productScreenModel.state.collectAsState()
    val rawMaterialScreenModel = koinScreenModel<RawMaterialScreenModel>()
    val rawMaterialState by rawMaterialScreenModel.state.collectAsState()
    val userScreenModel = koinScreenModel<UserScreenModel>()
    val userState by userScreenModel.state.collectAsState()

    // Guard to ensure initialization runs only once
    var isInitialized by remember { mutableStateOf(false) }

    //Initialize with pre-selected step IDs and derive category IDs ONCE
    LaunchedEffect(preSelectedStepIds, authState.currentBusinessId) {
        // The guard stops initializeStepSelections from running twice when the business id changes
        // later. An empty preSelectedStepIds skips the block and leaves isInitialized false, so a
        // later non-empty set can still initialize.
        if (!isInitialized && preSelectedStepIds.isNotEmpty()) {
            facetFlowScreenModel.initializeStepSelections(preSelectedStepIds)

            val preSelectedCategories =
                facetFlowState.businessTypesSteps.values.asSequence()
                    .flatten().filter { it.id in preSelectedStepIds }
                    .flatMap { it.inventoryCategories }
                    .mapNotNull { it.lastOrNull() }
                    .distinct()
                    .toSet()
            // Once this is set, later changes to either key leave the step selections as they are.
            isInitialized = true
        }
    }

    // This holds the business id from the first composition. The effect keyed on
    // authState.currentBusinessId refreshes it, so the id passed to the form can trail auth state
    // by one frame.
    val currentBusinessId = remember { mutableStateOf(authState.currentBusinessId) }
    val deviceService = koinInject<MobileServiceRepository>()
    val isMobile = deviceService.isMobile()
    val deviceType = deviceService.getDeviceType()
    val scope = rememberCoroutineScope()

    val showCategorySelectorDialog = remember { mutableStateOf(false) }

    // Guard against rapid re-opening the add-product/add-raw-material flow. Once true, all
    // subsequent taps are ignored until the composable is removed from the tree (navigation
    // to onAddProductItem/onClickAddRawMaterial completes and AddInventory unmounts).
    var inventoryActionClicked by remember { mutableStateOf(false) }

    // Dirty flag - tracks if any field was actually touched; drives UnsavedChangesDialog gate
    val formDirty = remember { mutableStateOf(false) }

    // Check if inventory was created from deep link
    val inventoryCreatedFromDeepLink = productScreenModel.inventoryWasCreatedFromDeepLink()

    // Start at ENTRY when opening as expense/raw-material modes to avoid COST/STOCK step
    // dot flashing. In RM-Upload mode, initialize entryMode as null atomically — startAtCost=true
    // means the PICKER will set it to false once the user selects Cost.
    val entryMode = remember {
        // Three states: null shows the PICKER, false shows the COST/property-ownership form, and
        // true shows the raw-material/expense ENTRY form. The `when` checks upload mode first, so
        // when it is combined with buy mode the result is still null.
        mutableStateOf<Boolean?>(
            when {
                uploadRawMaterialReceiptOnby -> null    // PICKER sets this on Cost selection
                isBuyRawMaterialMode -> false // ENTRY (expense payment form)
                else -> null                  // PICKER (will auto-navigate in arbitration block)
            }
        )
    }

    // This re-runs every time the business id changes, including the first launch.
    LaunchedEffect(authState.currentBusinessId) {
        currentBusinessId.value = authState.currentBusinessId

        // A blank id returns early, so neither the setup fetch nor initializeAvailableCategories
        // runs until a real id arrives.
        if (currentBusinessId.value.isBlank()) return@LaunchedEffect

        // Fetch Business Steps with business type ID ONLY if business type is NOT available
        val businessId = authState.currentBusinessId
        // An empty businessType name is treated as "setup not loaded yet". The check reads the
        // state that was current when the effect launched.
        if (facetFlowState.businessType.name.isEmpty()) {
            facetFlowScreenModel.fetchCompleteBusinessSetup(businessId)
        }

        // Calculate selected category IDs from pre-selected step IDs locally
        val preSelectedCategories =
            facetFlowState.businessTypesSteps.values.asSequence()
                .flatten().filter { it.id in preSelectedStepIds }
                .flatMap { it.inventoryCategories }
                .mapNotNull { it.lastOrNull() }
                .distinct()
                .toSet()

        // Runs on each non-blank business id change, after the setup fetch has been started.
        productScreenModel.initializeAvailableCategories()
    }

    // Refetches categories on the first launch and again every time entryMode switches between
    // PICKER, COST and ENTRY.
    LaunchedEffect(entryMode.value) {
        productScreenModel.fetchAvailableCategories()
    }

    // ==========================================================================================
    // PersonalDetails Prefill for PO/COST form - COST branch ONLY (!startAtEntry && !isRawMaterialMode)
    // RM and RM-Upload startAtEntry have been split to load data on Stock/Cost toggle switch.
    // PERFORMANCE OPTIMIZATION: Only trigger when PO form is actually visible
    // ==========================================================================================
    val isPOFormVisible = facetFlowState.inventoryType == InventoryType.PRODUCT &&
            entryMode.value == false &&
            !isBuyRawMaterialMode && !isAddRawMaterialMode
    
    // Keyed on both values, so the fetch fires once the form becomes visible and a user id is
    // available, whichever comes second.
    LaunchedEffect(isPOFormVisible, userState.currentUserId) {
        // Only fetch when PO form is visible AND user is available
        if (isPOFormVisible && userState.currentUserId != null) {
            // Guard: Skip if already loaded (prevents double-fetch)
            if (userState.personalDetailsForm == null) {
                // The null check on personalDetailsForm keeps repeat visibility toggles from
                // loading the form again.
                userScreenModel.loadPersonalDetailsForForm()
            }
        }
    }

    // ==========================================================================================
    // Arbitration: sync entryMode (true=RM/ExpenseForm, false=PropertyOwnership, null=Picker)
    // with inventoryType so all three are correct at the same composition pass.
    // ==========================================================================================
    LaunchedEffect(isBuyRawMaterialMode, isAddRawMaterialMode, isExpenseMode) {
        // Branch order matters: buy mode wins over add mode, add mode over the PAYMENT step, and
        // the PAYMENT step over expense mode. If no branch matches, entryMode keeps its current
        // value. The keys are only the three flags, so later changes to currentStep or
        // inventoryType don't re-run this.
        when {
            isBuyRawMaterialMode -> {
                // Buy Raw Material: expense mode, start at ENTRY
                facetFlowScreenModel.setInventoryType(InventoryType.RAW_MATERIAL)
                // This repeats the initial value for buy mode, so the ENTRY form shows without a
                // PICKER frame in between.
                entryMode.value = false
            }
            isAddRawMaterialMode -> {
                // Add Raw Material: standard inventory mode, start at PICKER where user chooses Stock or Cost
                facetFlowScreenModel.setInventoryType(InventoryType.RAW_MATERIAL)
                entryMode.value = if (uploadRawMaterialReceiptOnby) null else null
            }
            // currentStep is read only when the effect launches, not on later step changes.
            facetFlowState.currentStep == FacetFlowStep.PAYMENT -> {
                // Payment flow (not expense mode): start at ENTRY
                facetFlowScreenModel.setInventoryType(InventoryType.PAYMENT)
                entryMode.value = true
            }
            isExpenseMode -> entryMode.value = true
            // PRODUCT: go to PICKER so user explicitly chooses Stock or Cost
            facetFlowState.inventoryType == InventoryType.PRODUCT -> entryMode.value = null
        }
    }

    // OPTIMIZATION Skip the COST/PICKER step - auto-navigate to ENTRY when Cost is selected
    LaunchedEffect(entryMode.value, productState.fetchedRawMaterialsOfBusiness) {
        // when EXPENSE is pre-selected via button click OR FAB with expense mode active,
        // skip straight to ENTRY so STOCK/COST selector is bypassed
        if (entryMode.value == false) {
            // For PRODUCT, a non-empty raw-material list sends COST back to the PICKER. Because
            // the effect is keyed on the fetched list, a fetch that finishes later triggers this
            // check again.
            if (facetFlowState.inventoryType == InventoryType.PRODUCT) {
                if (productState.fetchedRawMaterialsOfBusiness.isEmpty()) {
                } else {
                    // Has raw materials: go to PICKER (default behavior)
                    entryMode.value = null
                }
            }
        }
    }

    val selectedType = facetFlowState.inventoryType
    val businessId = currentBusinessId.value
    // When no inventory has been created yet, the form gets an empty string instead of null.
    val inventoryId = facetFlowState.currentInventoryId ?: ""
    val businessType = facetFlowState.businessType

    // Type-specific inventory form, shared by the large- and small-screen layouts
    @Composable
    fun formContent() {
        // Both layouts call this one local composable, so the large and small screens always pass
        // identical state and callbacks.
        addInventoryFullScreenContent(
            selectedType = selectedType,
            facetFlowState = facetFlowState,
            businessId = businessId,
            inventoryId = inventoryId,
            businessType = businessType,
            productState = productState,
            productScreenModel = productScreenModel,
            rawMaterialState = rawMaterialState,
            onInventoryAdded = onInventoryAdded,
            onAddProductItem = onAddProductItem,
            onClickAddExpense = onClickAddExpense,
            onDismiss = onDismiss,
            onClickAddRawMaterial = onClickAddRawMaterial,
            authState = authState,
            scope = scope,
            userState = userState,
            entryMode = entryMode,
            formDirty = formDirty
        )
    }

    BoxWithConstraints {
        // Responsive sizing
        val dialogWidth = when { // condition for large screens
            // For example, a 800dp width gives 720dp, 500dp gives 425dp, and 380dp keeps the full
            // width.
            maxWidth >= 600.dp -> maxWidth * 0.90f
            // condition for medium screens
            maxWidth >= 400.dp -> maxWidth * 0.85f
            // condition for small screens
            else -> maxWidth
        }

        Box(
            modifier = modifier
                .then(
                    if (isMobile && deviceType == DeviceType.PHONE) {
                        // Phones fill the whole screen and ignore dialogWidth.
                        Modifier.fillMaxSize()
                    } else {
                        Modifier
                            .width(dialogWidth)
                            .fillMaxHeight()
                    }
                )
                .clip(CircleShape.copy(CornerSize(10.dp)))
                .border(
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                    shape = CircleShape.copy(CornerSize(16.dp))
                )
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(16.dp)
        ) {
            // This measures the width left after dialogWidth and the outer 16dp padding, so it can
            // disagree with the outer check. For example, 640dp outside gives 576dp, minus 32dp
            // padding leaves 544dp, which falls back to the small layout.
            BoxWithConstraints {
                val isLargeScreen = maxWidth >= 600.dp
                //Responsive configuration for large screens: category panel beside the form
                if (isLargeScreen) {
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // SERVICE items get no category panel, so the form takes the full row.
                        if (selectedType != InventoryType.SERVICE) {
                            Card(
                                modifier = Modifier.width(260.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                                )
                            ) {
                                FacetFlowCategoryPanel(
                                    facetFlowState = facetFlowState,
                                    facetFlowScreenModel = facetFlowScreenModel,
                                    onOpenCategorySelector = { showCategorySelectorDialog.value = true }
                                )
                            }
                        }

                        // weight(1f) gives the form whatever is left after the 260dp panel and the
                        // 16dp spacing, and only the form scrolls.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            formContent()
                        }
                    }
                } else { // mobile configuration for small screens: category panel above the form
                    // Here the panel and the form scroll together as one column.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(16.dp)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // SERVICE skips the panel here too, to match the large-screen layout.
                        if (selectedType != InventoryType.SERVICE) {
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                colors = CardDefaults.cardColors(
                                    containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                                )
                            ) {
                                FacetFlowCategoryPanel(
                                    facetFlowState = facetFlowState,
                                    facetFlowScreenModel = facetFlowScreenModel,
                                    onOpenCategorySelector = { showCategorySelectorDialog.value = true }
                                )
                            }
                        }

                        formContent()
                    }
                }
            }
        }
    }
}
