package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.data.receipt.PrinterStatusTracker
import com.garmenix.project.data.receipt.ReceiptPrinterManager
import com.garmenix.project.domain.models.KeptStoreCredit
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.PrinterType
import com.garmenix.project.domain.models.ReceiptSettings
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.RegularOrderItemDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.repositories.ReceiptDeliveryRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.ReceiptGenerator
import com.garmenix.project.ui.utils.GenerateCode

/**
 * Builds a fresh active order for `businessId`. `customer` is the selected customer, or null for a
 * walk-in with no customer selected.
 */
fun newCatalogOrder(
    businessId: String,
    userId: String,
    customer: CustomerDomain?,
): OrderDomain {
    // One clock read, so createdAt and updatedAt start equal.
    val now = OraClock.now()
    return OrderDomain(
        orderId = GenerateCode.generateCode(),
        businessId = businessId,
        customerId = customer?.customerId,
        customerName = customer?.fullName,
        userId = userId,
        items = emptyList(),
        status = OrderStatus.ACTIVE,
        createdAt = now,
        updatedAt = now,
    )
}

/**
 * Splits saved usual lines into the ones whose product is in the catalogue (resolved to their
 * current products) and a count of the ones whose product id is no longer found.
 */
fun List<RegularOrderItemDomain>.inCatalog(products: List<ProductDomain>): UsualItemsInCatalog {
    // With duplicate product ids in the list, the last product wins.
    val byId = products.associateBy { it.id }
    val found = mapNotNull { usual ->
        byId[usual.productId]?.let { product ->
            UsualCartItem(product, usual.quantity, usual.soldUnit, usual.count)
        }
    }
    // Each saved line without a matching product counts once. Example: 5 saved lines with 3 found
    // gives 2 missing.
    return UsualItemsInCatalog(found, size - found.size)
}

/**
 * Converts a [OrderDomain]'s lines into saveable usual items — the capture source for "Save as usual".
 * The unit (`soldUnit` and its `unitFactor`) is kept so a sell-by-the-unit line stays that unit when
 * it is applied again.
 *
 * Variant lines and lines without a positive quantity are skipped. Lines for the same product and
 * the same unit are collapsed into one, with their quantities summed.
 */
fun OrderDomain.toUsualItems(): List<RegularOrderItemDomain> =
    items.filter { it.variantId == null && it.quantity > 0 }
        .groupBy { it.productItemId to it.soldUnit }
        .map { (key, lines) ->
            val (productId, soldUnit) = key
            RegularOrderItemDomain(
                productId = productId,
                name = lines.first().name,
                // Rounded: summed doubles drift.
                quantity = Quantity.round(lines.sumOf { it.quantity }),
                // Keep the unit itself, not just its size. For a piece line this is null.
                soldUnit = soldUnit,
                unitFactor = if (soldUnit != null) lines.firstNotNullOfOrNull { it.unitFactor } else null,
            )
        }

/**
 * Cart key for a VARIANT line: the parent's id plus the variant id. Using the parent's id alone would
 * fold every variant of one product (1kg and 500g) into a single cart row.
 */
fun variantCartKey(parentId: String, variantId: String): String = "$parentId::$variantId"

/**
 * Cart key for a SELLING-UNIT line: the product plus the unit it was sold in, so a product that comes
 * both by the piece and measured out — "Yoghurt" at KES 50 each and at KES 100 the litre — keeps two
 * lines, each priced on its own.
 */
fun sellingUnitCartKey(productId: String, unit: String): String = "$productId@$unit"

/**
 * The key a line draws its STOCK count under — one count for the whole product, or one per variant.
 * Two variants of a product carry two keys here even though they share a
 * [OrderItemDomain.productItemId]. A product that comes in several units draws them all from the one
 * [OrderItemDomain.productItemId] count.
 */
fun OrderItemDomain.stockQuantityKey(): String =
    variantId?.let { variantCartKey(productItemId, it) } ?: productItemId

/** The key the CART keeps its line under — the variant key, the unit key for a measured line, else the product id. */
fun OrderItemDomain.cartQuantityKey(): String = when {
    // The variant check comes first, so a variant line is keyed by its variant even if it also
    // carries a sold unit.
    variantId != null -> variantCartKey(productItemId, variantId)
    soldUnit != null -> sellingUnitCartKey(productItemId, soldUnit)
    else -> productItemId
}

/**
 * The order currently being edited: the active order when its id is set and matches, otherwise the
 * matching order from the user's orders, then from all orders. Returns null when none matches.
 */
fun CatalogUiState.currentCatalogOrder(): OrderDomain? =
    activeOrder.takeIf { it.orderId.isNotBlank() && it.orderId == activeCustomerId }
        ?: userOrdersList?.firstOrNull { it.orderId == activeCustomerId }
        ?: ordersList?.firstOrNull { it.orderId == activeCustomerId }

/** Human label for a [PriceTier]. */
fun PriceTier.displayName(): String = when (this) {
    PriceTier.RETAIL -> "Retail"
    PriceTier.WHOLESALE -> "Wholesale"
    PriceTier.RESELLER -> "Reseller"
}

/** Compact label for a tier chip. */
fun PriceTier.shortLabel(): String = displayName()

/**
 * Whether a variant can be sold at [tier].
 *
 * A tier price is a *separate* price, so the retail variant price must NOT stand in for it — a variant
 * without its own or its parent's tier price is unavailable on that tier (returns false). Retail is
 * always available.
 */
fun ProductVariantDomain.isPricedForTier(tier: PriceTier, parent: ProductDomain? = null): Boolean =
    when (tier) {
        PriceTier.RETAIL -> true
        // The parent's wholesale price makes every variant sellable at wholesale, even a variant
        // with no wholesale price of its own.
        PriceTier.WHOLESALE -> wholesalePrice != null || parent?.wholesalePrice != null
        PriceTier.RESELLER -> resellerPrice != null || parent?.resellerPrice != null
    }

/**
 * Whether a product can be sold at [tier].
 *
 * - **RETAIL** is always available.
 * - **WHOLESALE / RESELLER** are available when the product carries that tier's own price, or some
 *   variant is priced for that tier.
 */
fun ProductDomain.isPricedForTier(tier: PriceTier): Boolean = when (tier) {
    PriceTier.RETAIL -> true
    // A product with no wholesale price of its own still qualifies when any variant does. The
    // parent is passed so its price counts for each variant.
    PriceTier.WHOLESALE ->
        wholesalePrice != null || variants.any { it.isPricedForTier(tier, this) }
    PriceTier.RESELLER ->
        resellerPrice != null || variants.any { it.isPricedForTier(tier, this) }
}

/**
 * Resolve the unit price for an order line: try the active [tier]'s price first (the variant's, else
 * the product's), falling back to the retail price — the variant's own price if it has one, else the
 * product's.
 */
fun resolvePriceForTier(
    product: ProductDomain,
    variant: ProductVariantDomain? = null,
    tier: PriceTier,
): Double {
    // The retail price for a variant line is the variant's own selling price when set, else the
    // product's.
    val retailPrice = variant?.sellingPrice ?: product.sellingPrice
    val tierPrice = when (tier) {
        PriceTier.RETAIL -> null
        // The variant's tier price wins over the product's. Without one, the product's tier price
        // is used even when the variant has its own retail price.
        PriceTier.WHOLESALE -> variant?.wholesalePrice ?: product.wholesalePrice
        PriceTier.RESELLER -> variant?.resellerPrice ?: product.resellerPrice
    }
    // A missing tier price falls back to retail, not to zero. Example: wholesale with no wholesale
    // price on variant or product and a selling price of 50 resolves to 50.
    return tierPrice ?: retailPrice
}

/**
 * The price a catalogue card shows at [tier].
 *
 * A product with variants shows the lowest price among the variants priced for [tier] — a single
 * number has to stand in for Ksh45 and Ksh320. The variants' own tier prices win per-variant, so a
 * wholesale card shows the cheapest *wholesale* price.
 */
fun displayPriceForCatalogCard(product: ProductDomain, tier: PriceTier): Double =
    if (product.hasVariants && product.variants.isNotEmpty()) {
        // Only variants priced for the tier compete. If none is, neither any variant nor the
        // product has that tier's price, so the fallback resolves to the product's retail price.
        // Example: at retail, variants at 45 and 320 make the card show 45.
        product.variants
            .filter { it.isPricedForTier(tier, product) }
            .minOfOrNull { resolvePriceForTier(product, it, tier) }
            ?: resolvePriceForTier(product, null, tier)
    } else {
        resolvePriceForTier(product, null, tier)
    }

/** Convenience: the customer's email, to pre-fill the receipt-email prompt. */
suspend fun getCustomerEmail(
    customerLocalRepository: CustomerLocalRepository,
    customerId: String?,
): String? {
    // A blank id returns null without querying the repository.
    val id = customerId?.takeIf { it.isNotBlank() } ?: return null
    // A failed lookup, a missing customer, or a blank email all give null, so the prompt opens
    // empty.
    return (customerLocalRepository.getCustomerById(id) as? DataResult.Success)?.data?.email
        ?.takeIf { it.isNotBlank() }
}

/** Print [order] to the saved [printerConfig]. Best-effort: errors are returned, never thrown. */
suspend fun printReceipt(
    receiptSettings: ReceiptSettings,
    printerConfig: PrinterConfig?,
    order: OrderDomain,
    business: BusinessDomain,
    servedBy: String,
    storeCredit: KeptStoreCredit? = null,
): Result<Unit> {
    val config = printerConfig ?: return Result.failure(IllegalStateException("No printer configured"))
    // This and the null-config return exit before the status tracker, so only attempts that
    // reached generation are recorded.
    if (config.type == PrinterType.NONE) {
        return Result.failure(IllegalStateException("Receipt printing is disabled"))
    }
    // Receipt generation sits inside the try as well, so a failure building the receipt is
    // returned and recorded like a printer failure.
    val result = try {
        val receipt = ReceiptGenerator.generateReceipt(
            order, business, servedBy,
            footerNote = receiptSettings.footerNote,
            settings = receiptSettings,
            storeCredit = storeCredit,
        )
        ReceiptPrinterManager.print(receipt, config)
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
    // Record the outcome of the print attempt for the printer status.
    PrinterStatusTracker.record(result)
    return result
}

/** Email the receipt of [order] to [recipientEmail]; the repository's result is returned as is. */
suspend fun emailReceipt(
    receiptDeliveryRepository: ReceiptDeliveryRepository,
    receiptSettings: ReceiptSettings,
    order: OrderDomain,
    business: BusinessDomain,
    recipientEmail: String,
    servedBy: String,
    storeCredit: KeptStoreCredit? = null,
): Result<Unit> = receiptDeliveryRepository.emailReceipt(
    order, business, recipientEmail, servedBy,
    receiptSettings.footerNote, storeCredit, receiptSettings,
)
