/*
 * Turns sorted inventory items into table rows, with product variants shown as child rows, and
 * supports inline editing of those variant rows. buildInlineEditDrafts seeds text drafts from the
 * rows that buildRenderedInventoryRows produces. countChangedRows then compares the drafts with
 * the current values, and buildBulkQuantityChanges turns numeric differences into change records.
 * Drafts are keyed by item id, and only variant child rows are edited.
 */
package com.garmenix.project.ui.screens.composables.inventory.table.utils

import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantityChange

// Unique key across item types: "<ClassName>:<id>"
fun InventoryDomain.listKey(): String {
  return "${this::class.simpleName}:$id"
}

/**
 * Product stock goes through formatQuantity and raw material stock uses toString. Drafts are
 * compared against these exact strings, so changing the formatting changes which rows count as
 * dirty.
 */
fun InventoryDomain.currentStockAsString(): String {
  return when (this) {
    is ProductDomain -> formatQuantity(currentStock)
    is RawMaterialDomain -> quantity.toString()
    else -> "0"
  }
}

fun InventoryDomain.currentSellingPriceAsString(): String {
  val product = this as? ProductDomain ?: return "0"
  return product.sellingPrice.toString()
}

/**
 * A missing draft is never dirty. Otherwise any text difference counts, so a draft of "5" against
 * a stored "5.0" is dirty even though the numbers match.
 */
fun isRowDirty(item: InventoryDomain, draft: InlineEditDraft?): Boolean {
  return draft != null && (
    draft.stock != item.currentStockAsString() ||
      draft.sellPrice != item.currentSellingPriceAsString()
    )
}

fun buildRenderedInventoryRows(
  sortedItems: List<InventoryDomain>,
  expandedProductIds: Set<String>,
  inlineEditMode: Boolean
): List<RenderedInventoryRow> {
  val rows = mutableListOf<RenderedInventoryRow>()
  // Items sharing a class and id keep only their first occurrence. In inline edit mode, every
  // product with variants is expanded, whatever expandedProductIds holds.
  sortedItems.distinctBy(InventoryDomain::listKey).forEach { item ->
    rows += RenderedInventoryRow(rowKey = "parent:${item.listKey()}", item = item, isVariantChild = false)
    val product = item as? ProductDomain
    if (product != null && product.hasVariants && (inlineEditMode || expandedProductIds.contains(product.id))) {
      product.variants.distinctBy { it.id }.forEach { variant ->
        rows += RenderedInventoryRow(
          rowKey = "variant:${product.id}:${variant.id}",
          item = product.variantAsProduct(variant),
          isVariantChild = true
        )
      }
    }
  }
  return rows
}

fun buildInlineEditDrafts(renderedRows: List<RenderedInventoryRow>): Map<String, InlineEditDraft> {
  return renderedRows
    .filter(RenderedInventoryRow::isVariantChild)
    .associate { rendered ->
      rendered.item.id to InlineEditDraft(
        stock = rendered.item.currentStockAsString(),
        sellPrice = rendered.item.currentSellingPriceAsString()
      )
    }
}

fun countChangedRows(renderedRows: List<RenderedInventoryRow>, drafts: Map<String, InlineEditDraft>): Int {
  return renderedRows.count { rendered ->
    rendered.isVariantChild && isRowDirty(rendered.item, drafts[rendered.item.id])
  }
}

fun buildBulkQuantityChanges(
  renderedRows: List<RenderedInventoryRow>,
  drafts: Map<String, InlineEditDraft>
): List<CategoryBulkQuantityChange> {
  return renderedRows.mapNotNull { rendered ->
    if (!rendered.isVariantChild) return@mapNotNull null
    val draft = drafts[rendered.item.id] ?: return@mapNotNull null
    // Draft text that does not parse as a number falls back to the current value, so "abc" leaves
    // the stock unchanged. A record is emitted only when stock or price differs numerically.
    val newStock = draft.stock.toDoubleOrNull() ?: when (val item = rendered.item) {
      is ProductDomain -> item.currentStock
      is RawMaterialDomain -> item.quantity
      else -> return@mapNotNull null
    }
    val newSellPrice = draft.sellPrice.toDoubleOrNull() ?: (rendered.item as? ProductDomain)?.sellingPrice ?: 0.0
    val originalStock = when (val item = rendered.item) {
      is ProductDomain -> item.currentStock
      is RawMaterialDomain -> item.quantity
      else -> return@mapNotNull null
    }
    val originalSellPrice = (rendered.item as? ProductDomain)?.sellingPrice ?: 0.0
    if (newStock == originalStock && newSellPrice == originalSellPrice) {
      null
    } else {
      CategoryBulkQuantityChange(
        item = rendered.item,
        newQuantity = newStock,
        newSellingPrice = newSellPrice
      )
    }
  }
}
