package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.Logger
import com.garmenix.project.app.supportsBarcodeScanning
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.barcode.SimpleBarcodeScanner
import com.garmenix.project.ui.screens.composables.common.ReportFormDirty
import com.garmenix.project.ui.screens.composables.common.camera.rememberImageSourceLauncher
import com.garmenix.project.ui.screens.composables.common.camera.removePhotoOption
import com.garmenix.project.ui.screens.composables.common.camera.reuseOraPhotoOption
import com.garmenix.project.ui.screens.composables.dialogs.ImageGalleryDialog
import com.garmenix.project.ui.screens.composables.inventory.models.ProductSaveAction
import com.garmenix.project.ui.screens.composables.inventory.productform.ProductFormAdvancedSection
import com.garmenix.project.ui.screens.composables.inventory.productform.ProductFormBomSection
import com.garmenix.project.ui.screens.composables.inventory.productform.ProductFormImageSection
import com.garmenix.project.ui.screens.composables.inventory.productform.ProductFormQuickEntrySection
import com.garmenix.project.ui.screens.composables.inventory.productform.ProductFormRecentItemsSection
import com.garmenix.project.ui.screens.composables.inventory.productform.ProductFormSaveRow
import com.garmenix.project.ui.screens.composables.inventory.productform.ProductFormState
import com.garmenix.project.ui.screens.composables.inventory.productform.ProductFormVariantsSection
import com.garmenix.project.ui.screens.composables.inventory.productform.attributeTypesToSave
import com.garmenix.project.ui.screens.composables.inventory.productform.buildProduct
import com.garmenix.project.ui.screens.composables.inventory.productform.canSubmit
import com.garmenix.project.ui.screens.composables.inventory.productform.rememberProductFormState
import com.garmenix.project.ui.screens.composables.inventory.unit.changes
import com.garmenix.project.ui.screens.composables.inventory.unit.errors
import com.garmenix.project.ui.screens.composables.inventory.unit.withFreshIds
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.theme.FormTokens

import kotlin.uuid.Uuid

import org.jetbrains.compose.resources.decodeToImageBitmap

/**
 * Form for creating a new product. Field values live in ProductFormState; the image selection,
 * saving flag and dismissal signal come from productState.
 */
@Composable
fun ProductItemForm(
    onDirtyChange: (Boolean) -> Unit,
    businessId: String,
    businessType: BusinessType,
    onSubmit: (ProductDomain, Boolean) -> Unit,
    onClickAddProduct: (ProductDomain, String, ByteArray?) -> Unit,
    onDismiss: () -> Unit,
    rawMaterials: List<RawMaterialDomain>,
    modifier: Modifier = Modifier,
    productState: ProductUiState,
    productScreenModel: ProductScreenModel,
    selectedFlow: FacetFlowDomain?,
    selectedCategory: FacetFlowCategoryDomain?,
    categoryHierarchy: List<FacetFlowCategoryDomain>,
    authState: AuthenticationUiState,
) {
    val state = rememberProductFormState()

    // The gallery selection counts toward dirtiness because it is held in productState, outside
    // the form state.
    ReportFormDirty(state.hasEnteredData || productState.selectedImageUrl != null, onDirtyChange)

    val colors = FormTokens.fieldColors()

    // -- Image picker ---------------------------------------------------------

    val imagePickerLauncher = rememberImageSourceLauncher(
        title = "Product photo",
        extraOptions = listOfNotNull(
            reuseOraPhotoOption { productScreenModel.onAction(ProductAction.ToggleImageGallery(true, businessId)) },
            // "Remove photo" is offered only when a photo is attached.
            if (state.imageBytes != null || productState.selectedImageUrl != null) {
                removePhotoOption(
                    label = "Remove photo",
                    hint = "Save this product without a photo",
                    onClick = {
                        state.selectedImageName = null
                        state.imageBytes = null
                        productScreenModel.onAction(ProductAction.SelectImage(null))
                    },
                )
            } else {
                null
            },
        ),
    ) { picked ->
        Logger.log(
            "new product: picked image [file=${picked.name}, bytes=${picked.bytes.size}]",
            tag = "ProductImage",
        )
        // Clear the gallery URL first so only one image source is active; the local bytes become
        // the product photo.
        productScreenModel.onAction(ProductAction.SelectImage(null))
        state.selectedImageName = picked.name
        state.imageBytes = picked.bytes
    }

    if (productState.showImageGallery) {
        ImageGalleryDialog(
            imageUrls = productState.availableImages,
            currentSelectedUrl = productState.selectedImageUrl,
            onImageSelected = { url -> productScreenModel.onAction(ProductAction.SelectImage(url)) },
            onDismiss = {
                productScreenModel.onAction(ProductAction.ToggleImageGallery(false, businessId))
            },
            onAddNewImage = { imagePickerLauncher.launch() },
        )
    }

    // Decode the picked image bytes into a preview bitmap; bytes that fail to
    // decode give no preview.
    val localImagePreview = remember(state.imageBytes) {
        // Recomputed only when the bytes reference changes, not on every recomposition.
        state.imageBytes
            ?.let { runCatching { it.decodeToImageBitmap() }.getOrNull() }
    }

    // Picking an image from the gallery supersedes a locally picked one.
    // Clear the local name and bytes so the form preview reflects the gallery selection.
    LaunchedEffect(productState.selectedImageUrl) {
        // Skipping null matters: a local pick dispatches SelectImage(null) just before storing its
        // bytes, and clearing here on null would wipe the image that was just picked.
        if (productState.selectedImageUrl != null) {
            state.selectedImageName = null
            state.imageBytes = null
        }
    }

    // Refocus the name field whenever a new entry starts.
    LaunchedEffect(state.focusCycle) {
        // This also runs on first composition, so the name field is focused when the form opens.
        state.nameFocusRequester.requestFocus()
    }

    // Save & Exit waits for the create to land before popping: submit arms the
    // latch and the sheet pops once the saved product arrives with dismissAfterSave.
    // A later save's flag stays true when its reset and its landing fall in one
    // frame, so the saved product keys the effect too. The latch guard makes it
    // idempotent.
    LaunchedEffect(productState.dismissAfterSave, productState.productItemObserved) {
        Logger.log(
            "ProductItemForm: dismissAfterSave effect fired — pendingDismissAfterSave=${state.pendingDismissAfterSave} dismissAfterSave=${productState.dismissAfterSave}",
            tag = "ProductItemForm",
        )
        // The effect also runs on first composition and on every change, so a stale true
        // dismissAfterSave alone never pops the sheet. Only a save armed by submit() does, and the
        // latch is cleared before onDismiss so the sheet is dismissed once.
        if (state.pendingDismissAfterSave && productState.dismissAfterSave) {
            state.pendingDismissAfterSave = false
            Logger.log("ProductItemForm: POP — calling onDismiss()", tag = "ProductItemForm")
            onDismiss()
        }
    }

    // The when is exhaustive, so adding a BusinessType will not compile until it gets a label
    // here.
    val itemLabel = when (businessType) {
        BusinessType.RestaurantStore -> "Menu Item"
        BusinessType.ManufacturingStore -> "Product"
        BusinessType.SalesStore -> "Product"
        BusinessType.Supermarket, BusinessType.Pharmacy, BusinessType.Warehouse -> "Product"
    }

    // Submit with the selected save action, skipped while a save is in flight;
    // shared by the quick-entry, variants and advanced sections.
    val submitSelected = {
        if (!productState.isSaving) {
            // This wrapper skips the call while a save is in flight; the save row below calls
            // submit() directly and gets isSaving instead.
            submit(
                state = state,
                authState = authState,
                businessId = businessId,
                productState = productState,
                selectedFlow = selectedFlow,
                selectedCategory = selectedCategory,
                categoryHierarchy = categoryHierarchy,
                productScreenModel = productScreenModel,
                onSubmit = onSubmit,
                onClickAddProduct = onClickAddProduct,
                action = state.selectedSaveAction,
            )
        }
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // ── Quick-entry: one-tap recent items + name/price/aids ──
        ProductFormRecentItemsSection(state = state)
        ProductFormQuickEntrySection(
            state = state,
            itemLabel = itemLabel,
            fieldColors = colors,
            onDone = submitSelected,
        ) {
            ProductFormImageSection(
                selectedImageUrl = productState.selectedImageUrl,
                localImagePreview = localImagePreview,
                selectedImageName = state.selectedImageName,
                onPickImage = { imagePickerLauncher.launch() },
            )
        }

        // ── Variants: toggle + attribute types ──
        AnimatedVisibility(
            visible = state.hasVariants,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut(),
        ) {
            ProductFormVariantsSection(
                state = state,
                savedTypes = productState.variantAttributeTypes,
                fieldColors = colors,
                onLoadSavedTypes = {
                    productScreenModel.onAction(ProductAction.LoadVariantAttributeTypes(businessId))
                },
                onDone = submitSelected,
            )
        }

        // ── Advanced options (hidden by default) ──
        TextButton(
            onClick = { state.toggleAdvancedOptions() },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Icon(
                imageVector = if (state.showAdvancedOptions) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                contentDescription = null,
            )
            Spacer(Modifier.width(6.dp))
            Text(if (state.showAdvancedOptions) "Hide advanced options" else "Show advanced options")
        }

        AnimatedVisibility(
            visible = state.showAdvancedOptions,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut(),
        ) {
            ProductFormAdvancedSection(
                state = state,
                businessType = businessType,
                fieldColors = colors,
                onDone = submitSelected,
            )
        }

        // ── Recipe/BOM (restaurant/manufacturing) ──
        if (businessType == BusinessType.RestaurantStore || businessType == BusinessType.ManufacturingStore) {
            ProductFormBomSection(state = state, rawMaterials = rawMaterials)
        }

        Spacer(Modifier.height(8.dp))

        // Save row: saves with the selected action; the action picker updates it.
        ProductFormSaveRow(
            selectedSaveAction = state.selectedSaveAction,
            isSaving = productState.isSaving,
            onCancel = onDismiss,
            onSave = {
                submit(
                    state = state,
                    authState = authState,
                    businessId = businessId,
                    productState = productState,
                    selectedFlow = selectedFlow,
                    selectedCategory = selectedCategory,
                    categoryHierarchy = categoryHierarchy,
                    productScreenModel = productScreenModel,
                    onSubmit = onSubmit,
                    onClickAddProduct = onClickAddProduct,
                    action = state.selectedSaveAction,
                )
            },
            onSelectSaveAction = { state.selectedSaveAction = it },
        )
    }

    // Barcode scanner dialog
    if (state.showBarcodeScanner && supportsBarcodeScanning) {
        SimpleBarcodeScanner(
            onDismiss = { state.showBarcodeScanner = false },
            onBarcodeScanned = { scannedBarcode ->
                state.barcode = scannedBarcode
                state.showBarcodeScanner = false
            },
        )
    } else if (state.showBarcodeScanner && !supportsBarcodeScanning) {
        // Writing state during composition forces another pass. When scanning is unsupported, the
        // request is dropped so the flag does not stay set.
        state.showBarcodeScanner = false
    }
}

// Validates and saves the form with the given save action. Unit draft errors
// surface first (opening the advanced section), then canSubmit() gates. The
// draft list is the source of truth for the selling units, so changes() against
// an empty baseline yields the full set to save.
private fun submit(
    state: ProductFormState,
    authState: AuthenticationUiState,
    businessId: String,
    productState: ProductUiState,
    selectedFlow: FacetFlowDomain?,
    selectedCategory: FacetFlowCategoryDomain?,
    categoryHierarchy: List<FacetFlowCategoryDomain>,
    productScreenModel: ProductScreenModel,
    onSubmit: (ProductDomain, Boolean) -> Unit,
    onClickAddProduct: (ProductDomain, String, ByteArray?) -> Unit,
    action: ProductSaveAction,
) {
    // Set before any check, so field errors show from the first save attempt even when validation
    // stops it.
    state.hasError = true

    // Unit drafts are checked only for non-variant products, since variant products save no parent
    // selling units below.
    if (!state.hasVariants) {
        val unitErrors = state.unitDrafts.errors(state.unit)
        if (unitErrors.isNotEmpty()) {
            state.showUnitErrors = true
            // Open the advanced section so the unit errors are visible.
            state.showAdvancedOptions = true
            return
        }
    }

    if (!state.canSubmit()) {
        return
    }

    // With no signed-in user, the save stops here without any message, after errors have been
    // switched on.
    val userId = authState.currentUserId ?: return
    val now = OraClock.now()
    // One id per submit, used for both the product and its selling units so the units point at
    // this product. Each submit makes a new id, so saving twice creates two products.
    val parentProductId = Uuid.random().toString()

    val data = state.buildProduct(
        userId = userId,
        businessId = businessId,
        parentProductId = parentProductId,
        now = now,
        imageUrl = productState.selectedImageUrl,
        selectedFlow = selectedFlow,
        selectedCategory = selectedCategory,
        categoryHierarchy = categoryHierarchy,
    )

    // Remember this shape of item for the one-tap chips, before the fields clear.
    state.recordRecentPreset()

    // Save any new attribute types coined in the form.
    if (state.hasVariants) {
        val toSave = state.attributeTypesToSave(businessId, productState.variantAttributeTypes)
        if (toSave.isNotEmpty()) {
            productScreenModel.onAction(ProductAction.SaveAttributeTypes(toSave))
        }
    }

    // Arm the dismissal latch before dispatching, so the dismissAfterSave
    // effect pops the sheet once the create lands.
    if (action.closeAfterSave) {
        state.pendingDismissAfterSave = true
        Logger.log(
            "ProductItemForm: submit() armed pendingDismissAfterSave=true, dispatching create",
            tag = "ProductItemForm",
        )
    }

    onSubmit(data, action.closeAfterSave)
    // Both callbacks get the same product; only this one receives the locally picked image bytes,
    // which may be null.
    onClickAddProduct(data, businessId, state.imageBytes)

    // Every unit draft of a new product is a create.
    val unitChanges = when {
        // Variant products save no parent selling units.
        state.hasVariants -> emptyList()

        else -> state.unitDrafts.changes(emptyList(), parentProductId, businessId, now)
    }
    if (unitChanges.isNotEmpty()) {
        productScreenModel.onAction(
            ProductAction.SaveSellingUnits(unitChanges, state.name.trim()),
        )
    }

    // Close-after-save and preserve-inputs both keep the fields: the sheet either closes or is
    // reused for a similar item.
    if (!action.closeAfterSave && !action.preserveInputs) {
        // Wipe the fields and image for the next item.
        state.resetForNextEntry()
        // The gallery URL lives in the screen model, not in the form state, so the reset alone
        // would leave it attached to the next item.
        productScreenModel.onAction(ProductAction.SelectImage(null))
    } else {
        // Keep this item's details, with fresh unit draft ids.
        state.unitDrafts = state.unitDrafts.withFreshIds()
    }

    // Only bump the focus cycle when continuing to fill more.
    if (!action.closeAfterSave) state.focusCycle++
}
