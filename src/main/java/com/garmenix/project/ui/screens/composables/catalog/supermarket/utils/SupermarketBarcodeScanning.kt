package com.garmenix.project.ui.screens.composables.catalog.supermarket.utils

import com.garmenix.project.Logger
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.utils.Quantity
import kotlin.math.floor

/**
 * Pure resolution of a scanned barcode into what the caller should do:
 * add the product at `current + 1` (in its default till unit, if any),
 * warn the stock is insufficient, or report the barcode as not found.
 *
 * The caller is responsible for the follow-up effects (the
 * `onProductScanned` callback, focus request, message).
 */
internal fun resolveBarcodeScan(
    barcode: String,
    products: List<ProductDomain>,
    currentOrder: OrderDomain?,
    availableQuantities: Map<String, Double>,
    sellingUnitsByProduct: Map<String, List<ProductSellingUnitDomain>> = emptyMap(),
): BarcodeScanOutcome {
    val trimmed = barcode.trim()
    // Matching is exact and barcode-only, on the trimmed input.
    val product = products.firstOrNull { it.barcode == trimmed }

    // DEBUG: snapshot of the incoming state for scan diagnostics.
    Logger.log("=== BARCODE SCAN DEBUG ===")
    Logger.log("Barcode input: '$barcode'")
    Logger.log("Product found: ${product?.name ?: "NOT FOUND"}")
    Logger.log("Current order: $currentOrder")
    Logger.log("Current order ID: ${currentOrder?.orderId}")
    Logger.log("Current order items count: ${currentOrder?.items?.size ?: 0}")

    if (product == null) {
        Logger.log("❌ Product not found for barcode: $barcode")
        // The untrimmed input is reported, though matching used the trimmed one.
        return BarcodeScanOutcome.NotFound(barcode)
    }

    val sellingUnit = defaultTillUnit(product, sellingUnitsByProduct)
    val factor = sellingUnit?.factor ?: 1.0
    val currentQty = currentOrder?.items
        ?.filter {
            // Only variant-free lines in the same sold unit count, so a base-unit line and a unit
            // line of one product are tallied apart.
            it.productItemId == product.id &&
                it.variantId == null &&
                it.soldUnit == sellingUnit?.unit
        }
        ?.sumOf { it.quantity }
        ?: 0.0
    // A live availability entry overrides the product's stored stock.
    val availableQty = availableQuantities[product.id] ?: product.currentStock
    // Order lines hold base units, so the current count is converted to sold units before adding
    // one: 24 base units at factor 12 give 2, and the new quantity is 3.
    val newQty = Quantity.round(currentQty / factor + 1)

    // DEBUG: resolved row before dispatch.
    Logger.log("ActiveBarcodeCard: Found product: ${product.name}, currentQty: $currentQty, availableQty: $availableQty")
    Logger.log("ActiveBarcodeCard: currentOrder.items = ${currentOrder?.items?.map { "${it.name}:${it.quantity}" }}")
    Logger.log("ActiveBarcodeCard: Calling onProductScanned for ${product.name} with newQty=$newQty")

    // Services never count against stock. Otherwise one sold unit (its
    // factor in base units) must still be available, or insufficient
    // stock surfaces instead of adding.
    return when {
        product.isService -> {
            Logger.log("✓ Calling onProductScanned(${product.name}, $newQty)")
            BarcodeScanOutcome.Added(product, newQty, sellingUnit)
        }

        // The check compares one sold unit, in base units, against availability, not the new
        // total: at factor 12, 10 available gives insufficient stock and 12 available adds.
        factor <= availableQty -> {
            Logger.log("✓ Calling onProductScanned(${product.name}, $newQty)")
            BarcodeScanOutcome.Added(product, newQty, sellingUnit)
        }

        else -> {
            Logger.log("⚠ Insufficient stock: $newQty > $availableQty")
            BarcodeScanOutcome.InsufficientStock(product, newQty, availableQty)
        }
    }
}

/**
 * The unit a barcode adds in: the product's default selling unit, unless
 * the product is a service or has variants (the barcode carries no
 * variant). `null` means the scan adds in base units.
 */
internal fun defaultTillUnit(
    product: ProductDomain,
    sellingUnitsByProduct: Map<String, List<ProductSellingUnitDomain>>,
): ProductSellingUnitDomain? {
    val default = sellingUnitsByProduct[product.id]
        ?.firstOrNull { it.isDefault }
        ?: return null
    // A default unit is dropped for services and variant products, so their scans add in base
    // units.
    return default.takeIf {
        !product.isService && !product.hasVariants
    }
}

/**
 * The lines the live till renders: one per (product, sold unit) of the open
 * [currentOrder], resolved against the catalogue and capped against stock.
 * Pure, so the till projection is unit-testable.
 *
 * Lines are sorted by count × factor (their quantity in base units)
 * descending. Lines whose product or sold unit is missing from the
 * catalogue are hidden.
 */
internal fun computeTillLines(
    currentOrder: OrderDomain?,
    products: List<ProductDomain>,
    availableQuantities: Map<String, Double>,
    sellingUnitsByProduct: Map<String, List<ProductSellingUnitDomain>>,
): List<TillLine> {
    val productsById = products.associateBy { it.id }
    val lines = currentOrder?.items.orEmpty()
    return lines
        .groupBy { it.productItemId to it.soldUnit }
        .mapNotNull { (key, items) ->
            val product = productsById[key.first] ?: return@mapNotNull null
            val unit = key.second
            // A null unit means the line is in base units and has no selling unit to resolve.
            val sellingUnit = unit?.let {
                sellingUnitsByProduct[product.id]?.firstOrNull { u -> u.unit == it }
            }
            // A line sold in a unit that left the catalogue is hidden,
            // like any line of a product that did.
            if (unit != null && sellingUnit == null) return@mapNotNull null
            val factor = sellingUnit?.factor ?: 1.0
            // Quantities are summed in base units and then divided: 36 base units at factor 12
            // give a count of 3.
            val count = Quantity.round(items.sumOf { it.quantity } / factor)
            // 30 available at factor 12 gives 2.5 here; the cap below floors it to 2 whole units.
            val availableInUnit = Quantity.round(
                (availableQuantities[product.id] ?: product.currentStock) / factor,
            )
            TillLine(
                product = product,
                sellingUnit = sellingUnit,
                count = count,
                // Services have no stock to cap against; otherwise the cap
                // is the count plus the whole sold units still in stock.
                maxCount = if (product.isService) Double.MAX_VALUE
                else count + floor(availableInUnit).coerceAtLeast(0.0),
            )
        }
        .sortedByDescending { it.count * (it.sellingUnit?.factor ?: 1.0) }
}
