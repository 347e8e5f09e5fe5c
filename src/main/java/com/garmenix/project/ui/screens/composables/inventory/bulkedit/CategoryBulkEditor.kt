/*
 * Runs an inline bulk editor for the inventory items of one category, where each item's quantity
 * and price fields are held as text drafts. CategoryBulkEditorSection keeps drafts, selected
 * fields, a saving flag, a message and per-item redo drafts in Compose state tied to the type and
 * category. Every draft change goes through buildBulkPreview, which uses buildItemCardState and
 * parseFieldInput to sort items into invalid ones and parsed changes. Saving sends those changes
 * as an ApplyBulkQuantityChanges action to the product or raw material handler. The matching
 * BulkQuantitySaveCompleted event goes to handleSaveSummary, which resets the editor or reports
 * the result and then consumes the event.
 */
package com.garmenix.project.ui.screens.composables.inventory.bulkedit

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.ui.screens.composables.inventory.bulkedit.models.CategoryBulkDraft
import com.garmenix.project.ui.screens.composables.inventory.bulkedit.models.CategoryBulkEditableField
import com.garmenix.project.ui.screens.composables.inventory.bulkedit.models.CategoryBulkEditorMode
import com.garmenix.project.ui.screens.composables.inventory.bulkedit.models.CategoryBulkEditorPreview
import com.garmenix.project.ui.screens.composables.inventory.bulkedit.models.CategoryBulkItemCardState
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantityChange
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantitySaveSummary
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductEvent
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialAction
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialEvent
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import kotlin.math.roundToInt

@Composable
fun CategoryBulkEditorSection(
    items: List<InventoryDomain>,
    selectedType: InventoryType,
    selectedCategoryId: String?,
    productState: ProductUiState,
    rawMaterialState: RawMaterialUiState,
    onProductAction: (ProductAction) -> Unit,
    onRawMaterialAction: (RawMaterialAction) -> Unit,
    editRequestToken: Int,
    onEditingStateChanged: (Boolean) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Combines the type name with the category id, or "all" when there is none, for example
    // "PRODUCT_ITEM:all". Each keyed remember below resets when this changes, so switching
    // category discards mode, drafts and redo drafts.
    val categoryKey = "${selectedType.name}:${selectedCategoryId ?: "all"}"
    // Mode is saveable but drafts use plain remember, so a recreated screen can come back in EDIT
    // mode with drafts rebuilt from the items.
    var mode by rememberSaveable(categoryKey) { mutableStateOf(CategoryBulkEditorMode.VIEW) }
    var drafts by remember(categoryKey) {
        // Initial drafts are the current item values written as text, so an untouched draft parses
        // back equal to the item and counts as unchanged.
        mutableStateOf(items.associate { item -> item.id to draftFor(item) })
    }
    // Starts from the type's default fields. onToggleField never lets this set become empty.
    var selectedFields by remember(categoryKey, selectedType) {
        mutableStateOf(defaultEditableFields(selectedType))
    }
    // These are not keyed, so the saving flag and any message carry over when the category
    // changes.
    var isSaving by remember { mutableStateOf(false) }
    var localMessage by remember { mutableStateOf<String?>(null) }
    var localMessageIsError by remember { mutableStateOf(false) }
    // Filled by undo and cleared for an item on any later edit or redo of it. Cancel and a fully
    // successful save clear it entirely.
    var redoDrafts by remember(categoryKey) { mutableStateOf<Map<String, CategoryBulkDraft>>(emptyMap()) }
    // Starts equal to the token present at first composition, so only a later token change opens
    // edit mode. Saving it stops a restored screen from reopening edit for a token it already
    // handled.
    var handledEditRequestToken by rememberSaveable(categoryKey) { mutableIntStateOf(editRequestToken) }
    // Used by undo to rebuild an item's original draft. It is rebuilt whenever the items list
    // instance changes.
    val itemsById = remember(items) { items.associateBy { it.id } }

    // Switch to edit mode once for every new edit request token.
    LaunchedEffect(editRequestToken) {
        if (editRequestToken != handledEditRequestToken) {
            mode = CategoryBulkEditorMode.EDIT
            localMessage = null
            handledEditRequestToken = editRequestToken
        }
    }

    // In edit mode keep drafts the user already edited, add fresh drafts for new items; in view
    // mode rebuild them all from items.
    LaunchedEffect(items, categoryKey) {
        // Mode is read when items change. During an edit, typed text survives a refresh for ids
        // still present, and ids no longer in items drop out of drafts.
        drafts = items.associate { item ->
            item.id to (drafts[item.id]?.takeIf { mode == CategoryBulkEditorMode.EDIT } ?: draftFor(item))
        }
    }

    // Also fires once on first composition, which reports false for the initial VIEW mode.
    LaunchedEffect(mode) {
        onEditingStateChanged(mode == CategoryBulkEditorMode.EDIT)
    }

    // Only the event of the selected type is inspected. An event from the other handler is left
    // unconsumed here until the type switches to it.
    LaunchedEffect(productState.event, rawMaterialState.event, selectedType) {
        if (selectedType == InventoryType.RAW_MATERIAL) {
            when (val event = rawMaterialState.event) {
                is RawMaterialEvent.BulkQuantitySaveCompleted -> {
                    // State setters are passed as lambdas. setLocalMessage flags any non-null
                    // message as an error and clears the flag on null.
                    handleSaveSummary(
                        summary = event.summary,
                        items = items,
                        setDrafts = { drafts = it },
                        setMode = { mode = it },
                        setIsSaving = { isSaving = it },
                        setLocalMessage = { localMessage = it; localMessageIsError = it != null },
                        setRedoDrafts = { redoDrafts = it },
                        clearEvent = { onRawMaterialAction(RawMaterialAction.ConsumeEvent) }
                    )
                }

                else -> Unit
            }
        } else {
            when (val event = productState.event) {
                is ProductEvent.BulkQuantitySaveCompleted -> {
                    handleSaveSummary(
                        summary = event.summary,
                        items = items,
                        setDrafts = { drafts = it },
                        setMode = { mode = it },
                        setIsSaving = { isSaving = it },
                        setLocalMessage = { localMessage = it; localMessageIsError = it != null },
                        setRedoDrafts = { redoDrafts = it },
                        clearEvent = { onProductAction(ProductAction.ConsumeEvent) }
                    )
                }

                else -> Unit
            }
        }
    }

    // Recomputed only when items, drafts or fields change. The banner colour and save checks both
    // read this one preview.
    val preview = remember(items, drafts, selectedFields) {
        buildBulkPreview(
            items = items,
            drafts = drafts,
            selectedFields = selectedFields
        )
    }

    // Nothing renders in view mode, but the effects above have already run, so edit requests and
    // save events are still handled.
    if (mode != CategoryBulkEditorMode.EDIT) {
        return
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        localMessage?.let { message ->
            val isError = localMessageIsError || preview.invalidItems.isNotEmpty()
            Surface(
                modifier = Modifier.padding(horizontal = 16.dp),
                shape = RoundedCornerShape(20.dp),
                color = if (isError) MaterialTheme.colorScheme.errorContainer
                else MaterialTheme.colorScheme.primaryContainer,
                tonalElevation = 0.dp,
                border = BorderStroke(
                    1.dp,
                    if (isError) MaterialTheme.colorScheme.error.copy(alpha = 0.45f)
                    else MaterialTheme.colorScheme.primary.copy(alpha = 0.35f)
                )
            ) {
                Text(
                    text = message,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    color = if (isError) MaterialTheme.colorScheme.onErrorContainer
                    else MaterialTheme.colorScheme.onPrimaryContainer,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        CategoryBulkEditableList(
            items = items,
            selectedType = selectedType,
            drafts = drafts,
            selectedFields = selectedFields,
            preview = preview,
            isSaving = isSaving,
            redoItemIds = redoDrafts.keys,
            onCancelEdit = {
                mode = CategoryBulkEditorMode.VIEW
                drafts = items.associate { item -> item.id to draftFor(item) }
                redoDrafts = emptyMap()
                localMessage = null
            },
            onSaveEdit = {
                when {
                    // Repeated taps during a save do nothing. isSaving is cleared only by
                    // handleSaveSummary.
                    isSaving -> Unit
                    preview.invalidItems.isNotEmpty() -> {
                        // Sets only the text and leaves localMessageIsError unchanged. The banner
                        // still shows as an error because invalidItems is non-empty.
                        localMessage = "Fix invalid values before saving."
                    }

                    // Blank fields, and fields equal to the current value within the tolerance,
                    // produce no change.
                    preview.changes.isEmpty() -> {
                        localMessage = "No changes to save."
                        localMessageIsError = false
                    }

                    else -> {
                        // Set before dispatch and cleared when the completion event arrives.
                        isSaving = true
                        if (selectedType == InventoryType.RAW_MATERIAL) {
                            onRawMaterialAction(
                                RawMaterialAction.ApplyBulkQuantityChanges(
                                    changes = preview.changes
                                )
                            )
                        } else {
                            onProductAction(
                                ProductAction.ApplyBulkQuantityChanges(
                                    changes = preview.changes
                                )
                            )
                        }
                    }
                }
            },
            onDraftChange = { itemId, field, value ->
                redoDrafts = redoDrafts - itemId
                drafts = drafts + (itemId to (drafts[itemId] ?: CategoryBulkDraft())
                    .copyField(field, value))
            },
            onUndoItem = { itemId ->
                val item = itemsById[itemId] ?: return@CategoryBulkEditableList
                val previousDraft = drafts[itemId] ?: draftFor(item)
                redoDrafts = redoDrafts + (itemId to previousDraft)
                drafts = drafts + (itemId to draftFor(item))
            },
            onRedoItem = { itemId ->
                val redoDraft = redoDrafts[itemId] ?: return@CategoryBulkEditableList
                drafts = drafts + (itemId to redoDraft)
                redoDrafts = redoDrafts - itemId
            },
            onToggleField = { field ->
                selectedFields = if (field in selectedFields) {
                    // Refuses to remove the last selected field, so every card keeps at least one
                    // input.
                    if (selectedFields.size == 1) selectedFields else selectedFields - field
                } else {
                    // A field outside the type defaults can be added. Such a field reads 0.0 as
                    // the current value for item kinds that lack it.
                    selectedFields + field
                }
            }
        )
    }
}

/**
 * Each item's draft is parsed through buildItemCardState. A missing draft uses the no-argument
 * CategoryBulkDraft defaults. An item with any invalid field is recorded by name and contributes
 * no change, even if its other fields are valid. A changed item yields one
 * CategoryBulkQuantityChange holding the parsed value of each field, or null where the field is
 * unselected or blank.
 */
fun buildBulkPreview(
    items: List<InventoryDomain>,
    drafts: Map<String, CategoryBulkDraft>,
    selectedFields: Set<CategoryBulkEditableField>
): CategoryBulkEditorPreview {
    val changes = mutableListOf<CategoryBulkQuantityChange>()
    val invalidItems = mutableListOf<String>()
    // Sum of new minus current quantity over changed items. For example, stock 10 with draft "7"
    // adds -3. A change whose newQuantity is null falls back to the current stock and adds 0.
    var estimatedNetQuantityDelta = 0.0

    items.forEach { item ->
        val draft = drafts[item.id] ?: CategoryBulkDraft()
        val parsed = buildItemCardState(
            item = item,
            draft = draft,
            selectedFields = selectedFields
        )
        if (parsed.invalidFields.isNotEmpty()) {
            // Invalid items are collected by name, so two invalid items sharing a name appear
            // twice.
            invalidItems += item.name
            return@forEach
        }

        if (parsed.isChanged) {
            // Arguments are positional and must follow the parameter order of
            // CategoryBulkQuantityChange.
            val change = CategoryBulkQuantityChange(
                item,
                parsed.parsedValues[CategoryBulkEditableField.QUANTITY],
                parsed.parsedValues[CategoryBulkEditableField.BUYING_PRICE],
                parsed.parsedValues[CategoryBulkEditableField.SELLING_PRICE],
                parsed.parsedValues[CategoryBulkEditableField.COST],
                parsed.parsedValues[CategoryBulkEditableField.WHOLESALE_PRICE],
                parsed.parsedValues[CategoryBulkEditableField.RESELLER_PRICE]
            )
            changes += change
            estimatedNetQuantityDelta += (change.newQuantity ?: quantityValue(item)) - quantityValue(item)
        }
    }

    return CategoryBulkEditorPreview(
        changes,
        invalidItems,
        estimatedNetQuantityDelta
    )
}

/**
 * Only the selected fields are evaluated. A field is invalid when its text is non-blank but does
 * not parse to a non-negative number, while blank text means leave the value as is. The card
 * counts as changed if any parsed field differs from the item's current value by at least
 * 0.000001. For example, buying price 12.5 with draft "12,50" parses to 12.5 and is unchanged,
 * while "abc" is invalid.
 */
fun buildItemCardState(
    item: InventoryDomain,
    draft: CategoryBulkDraft,
    selectedFields: Set<CategoryBulkEditableField>
): CategoryBulkItemCardState {
    val displayValues = selectedFields.associateWith { field -> draft.valueFor(field) }
    val parsedValues = selectedFields.associateWith { field ->
        parseFieldInput(item, field, draft.valueFor(field))
    }
    val invalidFields = selectedFields.filterTo(mutableSetOf()) { field ->
        val raw = draft.valueFor(field)
        raw.isNotBlank() && parsedValues[field] == null
    }
    val isChanged = selectedFields.any { field ->
        val parsed = parsedValues[field] ?: return@any false
        !valuesMatch(parsed, currentFieldValue(item, field))
    }

    // The subtitle shows current stored values, not draft values, so the user can compare edits
    // against the original.
    val subtitle = when (item) {
        is ProductDomain -> "Current stock ${formatNumber(quantityValue(item))} • Buying ${formatMoney(item.buyingPrice)} • Selling ${formatMoney(item.sellingPrice)}"
        is RawMaterialDomain -> "Current stock ${formatNumber(quantityValue(item))} • Cost ${formatMoney(item.cost)}"
        else -> "Current value ${formatNumber(quantityValue(item))}"
    }

    return CategoryBulkItemCardState(
        values = displayValues,
        parsedValues = parsedValues.filterValues { it != null }.mapValues { it.value!! },
        invalidFields = invalidFields,
        isChanged = isChanged,
        hasError = invalidFields.isNotEmpty(),
        subtitle = subtitle
    )
}

/**
 * Holds the text form of an item's current values. A missing wholesale or reseller price becomes
 * an empty string, which is left unchanged on save. Fields that do not apply to the item kind keep
 * the CategoryBulkDraft defaults.
 */
fun draftFor(item: InventoryDomain): CategoryBulkDraft {
    return when (item) {
        is ProductDomain -> CategoryBulkDraft(
            quantity = formatNumber(quantityValue(item)),
            buyingPrice = formatMoney(item.buyingPrice),
            sellingPrice = formatMoney(item.sellingPrice),
            wholesalePrice = item.wholesalePrice?.let(::formatMoney).orEmpty(),
            resellerPrice = item.resellerPrice?.let(::formatMoney).orEmpty()
        )

        is RawMaterialDomain -> CategoryBulkDraft(
            quantity = formatNumber(quantityValue(item)),
            cost = formatMoney(item.cost)
        )

        else -> CategoryBulkDraft(quantity = formatNumber(quantityValue(item)))
    }
}

fun CategoryBulkEditableField.label(): String = when (this) {
    CategoryBulkEditableField.QUANTITY -> "Quantity"
    CategoryBulkEditableField.BUYING_PRICE -> "Buying price"
    CategoryBulkEditableField.SELLING_PRICE -> "Selling price"
    CategoryBulkEditableField.COST -> "Cost"
    CategoryBulkEditableField.WHOLESALE_PRICE -> "Wholesale price"
    CategoryBulkEditableField.RESELLER_PRICE -> "Reseller price"
}

/**
 * Hint text from the current value. Absent wholesale or reseller prices show as "0". Fields that
 * do not apply to the item kind give an empty string.
 */
fun CategoryBulkEditableField.placeholder(item: InventoryDomain): String = when (this) {
    CategoryBulkEditableField.QUANTITY -> formatNumber(quantityValue(item))
    CategoryBulkEditableField.BUYING_PRICE -> (item as? ProductDomain)?.buyingPrice?.let(::formatMoney).orEmpty()
    CategoryBulkEditableField.SELLING_PRICE -> (item as? ProductDomain)?.sellingPrice?.let(::formatMoney).orEmpty()
    CategoryBulkEditableField.COST -> (item as? RawMaterialDomain)?.cost?.let(::formatMoney).orEmpty()
    CategoryBulkEditableField.WHOLESALE_PRICE -> (item as? ProductDomain)?.let { formatMoney(it.wholesalePrice ?: 0.0) }.orEmpty()
    CategoryBulkEditableField.RESELLER_PRICE -> (item as? ProductDomain)?.let { formatMoney(it.resellerPrice ?: 0.0) }.orEmpty()
}

fun CategoryBulkEditableField.keyboardType(item: InventoryDomain): KeyboardType = when (this) {
    // Product quantity must parse as an integer in parseFieldInput, so it gets the number
    // keyboard. Raw material quantity may be fractional.
    CategoryBulkEditableField.QUANTITY -> if (item is RawMaterialDomain) KeyboardType.Decimal else KeyboardType.Number
    else -> KeyboardType.Decimal
}

fun editableFieldsForType(type: InventoryType): List<CategoryBulkEditableField> {
    // setOf keeps insertion order, so this list follows the order declared in
    // defaultEditableFields.
    return defaultEditableFields(type).toList()
}

fun CategoryBulkDraft.valueFor(field: CategoryBulkEditableField): String = when (field) {
    CategoryBulkEditableField.QUANTITY -> quantity
    CategoryBulkEditableField.BUYING_PRICE -> buyingPrice
    CategoryBulkEditableField.SELLING_PRICE -> sellingPrice
    CategoryBulkEditableField.COST -> cost
    CategoryBulkEditableField.WHOLESALE_PRICE -> wholesalePrice
    CategoryBulkEditableField.RESELLER_PRICE -> resellerPrice
}

/**
 * Returns a copy with exactly one field replaced, leaving the other typed text intact.
 */
private fun CategoryBulkDraft.copyField(
    field: CategoryBulkEditableField,
    value: String
): CategoryBulkDraft {
    return when (field) {
        CategoryBulkEditableField.QUANTITY -> copy(quantity = value)
        CategoryBulkEditableField.BUYING_PRICE -> copy(buyingPrice = value)
        CategoryBulkEditableField.SELLING_PRICE -> copy(sellingPrice = value)
        CategoryBulkEditableField.COST -> copy(cost = value)
        CategoryBulkEditableField.WHOLESALE_PRICE -> copy(wholesalePrice = value)
        CategoryBulkEditableField.RESELLER_PRICE -> copy(resellerPrice = value)
    }
}

/**
 * Types other than raw material and product items edit only quantity.
 */
private fun defaultEditableFields(type: InventoryType): Set<CategoryBulkEditableField> {
    return when (type) {
        InventoryType.RAW_MATERIAL -> setOf(
            CategoryBulkEditableField.QUANTITY,
            CategoryBulkEditableField.COST
        )

        InventoryType.PRODUCT_ITEM -> setOf(
            CategoryBulkEditableField.QUANTITY,
            CategoryBulkEditableField.BUYING_PRICE,
            CategoryBulkEditableField.SELLING_PRICE
        )

        else -> setOf(CategoryBulkEditableField.QUANTITY)
    }
}

/**
 * Returns null for blank input and for anything unparseable or negative, and callers tell those
 * cases apart by the raw text. A comma is accepted as the decimal separator except for product
 * quantity, which must be an integer: "3" gives 3.0, while "3.0", "3,5" and "-1" give null.
 */
private fun parseFieldInput(
    item: InventoryDomain,
    field: CategoryBulkEditableField,
    value: String
): Double? {
    val raw = value.trim()
    if (raw.isBlank()) return null
    return when (field) {
        CategoryBulkEditableField.QUANTITY -> {
            // Product stock is counted in whole units.
            if (item is ProductDomain) {
                raw.toIntOrNull()?.toDouble()
            } else {
                raw.replace(',', '.').toDoubleOrNull()
            }
        }

        else -> raw.replace(',', '.').toDoubleOrNull()
    }?.takeIf { it >= 0.0 }
}

/**
 * Fields that the item kind lacks read as 0.0, so a non-zero entry in such a field counts as a
 * change.
 */
private fun currentFieldValue(item: InventoryDomain, field: CategoryBulkEditableField): Double {
    return when (field) {
        CategoryBulkEditableField.QUANTITY -> quantityValue(item)
        CategoryBulkEditableField.BUYING_PRICE -> (item as? ProductDomain)?.buyingPrice ?: 0.0
        CategoryBulkEditableField.SELLING_PRICE -> (item as? ProductDomain)?.sellingPrice ?: 0.0
        CategoryBulkEditableField.COST -> (item as? RawMaterialDomain)?.cost ?: 0.0
        CategoryBulkEditableField.WHOLESALE_PRICE -> (item as? ProductDomain)?.wholesalePrice ?: 0.0
        CategoryBulkEditableField.RESELLER_PRICE -> (item as? ProductDomain)?.resellerPrice ?: 0.0
    }
}

/**
 * Items that are neither products nor raw materials count as zero stock.
 */
private fun quantityValue(item: InventoryDomain): Double {
    return when (item) {
        is ProductDomain -> item.currentStock
        is RawMaterialDomain -> item.quantity
        else -> 0.0
    }
}

private fun valuesMatch(first: Double, second: Double): Boolean {
    // Absolute tolerance, used for change detection and for deciding whether a number prints as an
    // integer.
    return kotlin.math.abs(first - second) < 0.000001
}

/**
 * Whole values print without decimals, so 5.0 becomes "5". Other values use Double.toString with
 * trailing zeros and a trailing dot removed, so 2.50 prints as "2.5". roundToInt clamps to the Int
 * range, so 3e10 does not match its rounding and prints as "3.0E10". Exponent strings are left
 * untrimmed.
 */
private fun formatNumber(value: Double): String {
    val rounded = value.roundToInt().toDouble()
    return if (valuesMatch(value, rounded)) {
        rounded.toInt().toString()
    } else {
        value.toString().let { if ('E' in it) it else it.trimEnd('0').trimEnd('.') }
    }
}

/**
 * Money uses the same formatting as numbers, with no currency sign and no fixed decimals.
 */
private fun formatMoney(value: Double): String = formatNumber(value)

/**
 * Handles three outcomes. With no failures, the editor returns to view, rebuilds drafts from
 * items, clears redo and clears the message. With partial success it stays in edit and shows for
 * example "Saved 2 items; 1 failed." With no successes it shows the first failure message or a
 * generic one.
 */
private fun handleSaveSummary(
    summary: CategoryBulkQuantitySaveSummary,
    items: List<InventoryDomain>,
    setDrafts: (Map<String, CategoryBulkDraft>) -> Unit,
    setMode: (CategoryBulkEditorMode) -> Unit,
    setIsSaving: (Boolean) -> Unit,
    setLocalMessage: (String?) -> Unit,
    setRedoDrafts: (Map<String, CategoryBulkDraft>) -> Unit,
    clearEvent: () -> Unit
) {
    val message = when {
        summary.failedChanges == 0 -> {
            setMode(CategoryBulkEditorMode.VIEW)
            // Uses the items captured when the effect launched. Once mode is VIEW, the items
            // effect rebuilds all drafts again when the list updates.
            setDrafts(items.associate { item -> item.id to draftFor(item) })
            setRedoDrafts(emptyMap())
            null
        }

        summary.successfulChanges > 0 ->
            "Saved ${summary.successfulChanges} item${if (summary.successfulChanges == 1) "" else "s"}; ${summary.failedChanges} failed."

        else -> summary.failureMessages.firstOrNull() ?: "Bulk save failed."
    }
    setLocalMessage(message)
    // Consuming the event stops it from being handled a second time when the effect relaunches,
    // for example on a type switch.
    clearEvent()
    // Cleared last and in every outcome, which re-enables the save action.
    setIsSaving(false)
}
