/*
 * Holds every field of the product entry form as Compose snapshot state, so edits recompose the
 * screen. Some choices are copied into file-level variables that new ProductFormState instances
 * read as their starting values: the unit, the advanced-options toggle and the discount settings.
 * These values last only while the process runs. Variant drafts are generated as every combination
 * of attribute values, minus the combinations the user removed. Edits to drafts keep the quantity
 * total and the parent prices in step. resetForNextEntry clears the draft for another entry, and
 * recordRecentPreset keeps a short list of recent entries.
 */
package com.garmenix.project.ui.screens.composables.inventory.productform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import com.garmenix.project.domain.models.supabase.inventory.CostingMethod
import com.garmenix.project.domain.models.supabase.inventory.DiscountType
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialSelectionDomain
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.composables.inventory.models.ProductSaveAction
import com.garmenix.project.ui.screens.composables.inventory.models.RecentProductPreset
import com.garmenix.project.ui.screens.composables.inventory.models.VariantAttributeDraft
import com.garmenix.project.ui.screens.composables.inventory.models.VariantDraft
import com.garmenix.project.ui.screens.composables.inventory.unit.SellingUnitDraftState

/**
 * remember keeps one instance across recompositions only. It is not rememberSaveable, so the
 * instance does not outlive this composition.
 */
@Composable
fun rememberProductFormState(): ProductFormState = remember { ProductFormState() }

// Last product-form choices, kept in memory for the lifetime of the process.
private var lastUsedProductUnit = ""

/**
 * These defaults are read only by ProductFormState's property initializers. updateUnit,
 * toggleAdvancedOptions and resetForNextEntry write them.
 */
private var lastUsedProductShowAdvanced = false

/**
 * The discount defaults are written only in resetForNextEntry. A discount change therefore reaches
 * new forms only after an entry has been reset.
 */
private var lastUsedDiscountEnabled = false

private var lastUsedDiscountType: DiscountType = DiscountType.FIXED

private var lastUsedMinimumPrice = ""

private var lastUsedAllowNegotiation = false

class ProductFormState {
    // ── Core draft fields ──────────────────────────────────────────────────
    var name by mutableStateOf("")

    var quantity by mutableStateOf("")

    var buyingPrice by mutableStateOf("")

    var sellingPrice by mutableStateOf("")

    var resellerPrice by mutableStateOf("")

    var wholesalePrice by mutableStateOf("")

    var description by mutableStateOf("")

    var unit by mutableStateOf(lastUsedProductUnit)

    var reorderLevel by mutableStateOf("")

    var barcode by mutableStateOf("")

    var showBarcodeScanner by mutableStateOf(false)

    var hasError by mutableStateOf(false)

    var showAdvancedOptions by mutableStateOf(lastUsedProductShowAdvanced)

    // ── Variants & sellable units ─────────────────────────────────────────
    var hasVariants by mutableStateOf(false)

    /**
     * The list starts with one blank attribute draft. generateVariantDrafts ignores blank drafts,
     * so this row produces no variants until it is filled in.
     */
    var variantAttributes by mutableStateOf(listOf(VariantAttributeDraft()))

    var variantDrafts by mutableStateOf<List<VariantDraft>>(emptyList())

    /**
     * Holds attribute maps the user removed, so generateVariantDrafts does not recreate them. Only
     * resetForNextEntry clears this set.
     */
    var excludedVariantCombinations by mutableStateOf(setOf<Map<String, String>>())

    /**
     * When true, new drafts copy quantity as their stock, and quantity is no longer recomputed
     * from the draft stocks.
     */
    var applyQuantityToAllVariants by mutableStateOf(false)

    var packSize by mutableStateOf("")

    var unitDrafts by mutableStateOf(SellingUnitDraftState())

    var showUnitErrors by mutableStateOf(false)

    // ── Initial lot ───────────────────────────────────────────────────────
    var initialLotNumber by mutableStateOf("")

    var initialExpiresIn by mutableStateOf("")

    // ── Finance / pricing ────────────────────────────────────────────────
    var selectedCostingMethod by mutableStateOf(CostingMethod.FIFO)

    var enableDiscount by mutableStateOf(lastUsedDiscountEnabled)

    var discountType by mutableStateOf(lastUsedDiscountType)

    var minimumPrice by mutableStateOf(lastUsedMinimumPrice)

    var allowNegotiation by mutableStateOf(lastUsedAllowNegotiation)

    // ── Image ────────────────────────────────────────────────────────────
    var selectedImageName by mutableStateOf<String?>(null)

    var imageBytes by mutableStateOf<ByteArray?>(null)

    // ── BOM ──────────────────────────────────────────────────────────────
    var requiresBOM by mutableStateOf(false)

    var selectedRawMaterials by mutableStateOf<List<RawMaterialSelectionDomain>>(emptyList())

    // ── Recent presets ────────────────────────────────────────────────────
    val recentProductPresets: MutableList<RecentProductPreset> = mutableListOf()

    // ── Focus & navigation ────────────────────────────────────────────────
    var focusCycle by mutableStateOf(0)

    val nameFocusRequester = FocusRequester()

    val quantityFocusRequester = FocusRequester()

    val unitFocusRequester = FocusRequester()

    val buyingPriceFocusRequester = FocusRequester()

    val sellingPriceFocusRequester = FocusRequester()

    val resellerPriceFocusRequester = FocusRequester()

    val wholesalePriceFocusRequester = FocusRequester()

    val reorderLevelFocusRequester = FocusRequester()

    val barcodeFocusRequester = FocusRequester()

    val packSizeFocusRequester = FocusRequester()

    val lotNumberFocusRequester = FocusRequester()

    val expiryFocusRequester = FocusRequester()

    // ── Save flow ────────────────────────────────────────────────────────
    var selectedSaveAction by mutableStateOf(ProductSaveAction.ADD)

    var pendingDismissAfterSave by mutableStateOf(false)

    // ── Derived (computed on every access) ────────────────────────────────
    val hasEnteredData: Boolean
        get() = listOf(
            name, quantity, buyingPrice, sellingPrice,
            resellerPrice, wholesalePrice, description,
            reorderLevel, barcode, packSize, initialLotNumber
        ).any { it.isNotBlank() } ||
                imageBytes != null ||
                hasVariants ||
                selectedRawMaterials.isNotEmpty()

    /**
     * Both price checks are false whenever variants are off, whatever the drafts hold.
     */
    val variantSellingPricesDiffer: Boolean
        get() = hasVariants && variantDrafts.pricesDiffer { it.sellingPrice }

    val variantBuyingPricesDiffer: Boolean
        get() = hasVariants && variantDrafts.pricesDiffer { it.buyingPrice }

    /**
     * Also becomes the starting unit for any ProductFormState created later in this process.
     */
    fun updateUnit(value: String) {
        unit = value
        lastUsedProductUnit = value
    }

    fun toggleAdvancedOptions() {
        showAdvancedOptions = !showAdvancedOptions
        lastUsedProductShowAdvanced = showAdvancedOptions
    }

    /**
     * Only these five fields change; variants, discount, image and the other fields keep their
     * current values.
     */
    fun applyPreset(preset: RecentProductPreset) {
        name = preset.name
        quantity = preset.quantity
        buyingPrice = preset.buyingPrice
        sellingPrice = preset.sellingPrice
        unit = preset.unit
        focusCycle += 1
    }

    /**
     * The current choices are saved as defaults first. The discount fields are then set back from
     * those defaults, so they keep their present values. This method leaves untouched the unit,
     * showAdvancedOptions, costing method, save action, pendingDismissAfterSave, focus state and
     * presets.
     */
    fun resetForNextEntry() {
        lastUsedProductUnit = unit
        lastUsedProductShowAdvanced = showAdvancedOptions
        lastUsedDiscountEnabled = enableDiscount
        lastUsedDiscountType = discountType
        lastUsedMinimumPrice = minimumPrice
        lastUsedAllowNegotiation = allowNegotiation
        name = ""
        quantity = ""
        buyingPrice = ""
        sellingPrice = ""
        resellerPrice = ""
        wholesalePrice = ""
        description = ""
        // unit deliberately NOT reset — carry forward for next entry
        reorderLevel = ""
        barcode = ""
        enableDiscount = lastUsedDiscountEnabled
        minimumPrice = lastUsedMinimumPrice
        allowNegotiation = lastUsedAllowNegotiation
        discountType = lastUsedDiscountType
        selectedImageName = null
        imageBytes = null
        requiresBOM = false
        selectedRawMaterials = emptyList()
        hasError = false
        hasVariants = false
        variantAttributes = listOf(VariantAttributeDraft())
        variantDrafts = emptyList()
        excludedVariantCombinations = emptySet()
        applyQuantityToAllVariants = false
        packSize = ""
        unitDrafts = SellingUnitDraftState()
        showUnitErrors = false
        initialLotNumber = ""
        initialExpiresIn = ""
    }

    /**
     * Entries equal to the new preset are removed before it is inserted at the front, so re-saving
     * the same entry only moves it up. With five distinct entries, a sixth distinct one drops the
     * oldest.
     */
    fun recordRecentPreset() {
        val preset = RecentProductPreset(
            name = name,
            quantity = quantity,
            buyingPrice = buyingPrice,
            sellingPrice = sellingPrice,
            unit = unit
        )
        recentProductPresets.removeAll { it == preset }
        recentProductPresets.add(0, preset)
        if (recentProductPresets.size > 5) recentProductPresets.removeLast()
    }

    /**
     * The new price is copied to every draft only while the drafts do not hold differing prices.
     * Once they differ, editing the parent leaves the drafts alone.
     */
    fun updateSellingPrice(value: String) {
        sellingPrice = value
        if (hasVariants && !variantSellingPricesDiffer) {
            variantDrafts = variantDrafts.map { it.copy(sellingPrice = value) }
        }
    }

    fun updateBuyingPrice(value: String) {
        buyingPrice = value
        if (hasVariants && !variantBuyingPricesDiffer) {
            variantDrafts = variantDrafts.map { it.copy(buyingPrice = value) }
        }
    }

    /**
     * Runs after a draft edit or removal. A non-null shared price is copied into the parent field;
     * null leaves the parent price as it was.
     */
    private fun syncSharedVariantPrices() {
        variantDrafts.sharedPrice { it.sellingPrice }?.let { sellingPrice = it }
        variantDrafts.sharedPrice { it.buyingPrice }?.let { buyingPrice = it }
    }

    /**
     * A stock that fails to parse counts as 0. For example, "2", "" and "1.5" give a quantity of
     * 3.5.
     */
    private fun updateTotalVariantQuantity(drafts: List<VariantDraft>) {
        quantity = formatQuantity(drafts.sumOf { Quantity.parse(it.stock) ?: 0.0 })
    }

    /**
     * Each attribute keeps only its non-blank comma-separated values. The fold starts from one
     * empty map and multiplies it by each attribute's values. Size "S,M" with Color "Red" gives
     * {Size=S, Color=Red} and {Size=M, Color=Red}; excluding the first leaves one draft. Drafts
     * whose attribute map already exists are kept with their edits, and new ones take the form's
     * prices.
     */
    fun generateVariantDrafts() {
        val attributes = variantAttributes.mapNotNull { draft ->
            val name = draft.name.trim()
            val values = draft.valuesText
                .split(",").map { it.trim() }.filter(String::isNotBlank)
            if (name.isBlank() || values.isEmpty()) null else name to values
        }
        // With no usable attribute all drafts are cleared, and quantity keeps its previous value.
        if (attributes.isEmpty()) {
            variantDrafts = emptyList()
            return
        }
        val combinations = attributes
            .fold(listOf(emptyMap<String, String>())) { acc, (attrName, values) ->
                acc.flatMap { existing -> values.map { existing + (attrName to it) } }
            }
            .filterNot { it in excludedVariantCombinations }
        val current = variantDrafts.associateBy { it.attributes }
        variantDrafts = combinations.map { combination ->
            current[combination] ?: VariantDraft(
                attributes = combination,
                stock = if (applyQuantityToAllVariants) quantity else "0",
                buyingPrice = buyingPrice,
                sellingPrice = sellingPrice
            )
        }
        // New drafts start at stock "0" here, so the total counts only stock already entered on
        // kept drafts.
        if (!applyQuantityToAllVariants) updateTotalVariantQuantity(variantDrafts)
    }

    fun updateVariantDraft(index: Int, updated: VariantDraft) {
        // index must be a valid position in variantDrafts. A new list is assigned rather than
        // mutated in place, because the state only notices reassignment.
        variantDrafts = variantDrafts.toMutableList().also { it[index] = updated }
        if (!applyQuantityToAllVariants) updateTotalVariantQuantity(variantDrafts)
        syncSharedVariantPrices()
    }

    fun removeVariantDraft(index: Int) {
        // The combination is recorded before the draft is removed, so the next
        // generateVariantDrafts call does not bring it back.
        excludedVariantCombinations += variantDrafts[index].attributes
        variantDrafts = variantDrafts.toMutableList().also { it.removeAt(index) }
        if (!applyQuantityToAllVariants) updateTotalVariantQuantity(variantDrafts)
        syncSharedVariantPrices()
    }
}

