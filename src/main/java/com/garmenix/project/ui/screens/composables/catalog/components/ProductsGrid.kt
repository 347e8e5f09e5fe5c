/*
 * Renders the catalog as a fixed-column lazy grid of product cards, or as placeholder cards while
 * a load has produced nothing yet. The caller supplies the product list and lookup maps keyed by
 * product id or cart key. For each cell the grid derives the ordered quantity, the available
 * stock, per-unit counts and a merged order line, then passes them to ProductItemCard. Card
 * callbacks are wrapped so each one reports back with its own product attached, and all state
 * changes are left to the caller.
 */
package com.garmenix.project.ui.screens.composables.catalog.components

import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.ui.screens.catalog.sellingUnitCartKey

/** Grilla de productos con soporte para cantidades y variantes */
@Composable
fun ProductsGrid(
    products: List<ProductDomain>,
    priceTier: PriceTier = PriceTier.RETAIL,
    onItemSelected: (ProductDomain, Double) -> Unit,
    customerOrderQuantities: Map<String, Double>,
    availableQuantities: Map<String, Double>,                  // stock disponible por producto padre
    order: OrderDomain?,
    isLargeScreen: Boolean,
    isTablet: Boolean,
    isLoading: Boolean = false,
    findCategoryName: (String) -> String,
    mostSoldProductIds: Set<String> = emptySet(),
    onVariantPickerRequested: (ProductDomain) -> Unit = {},
    onAmountPadRequested: (ProductDomain) -> Unit = {},
    onToggleFavorite: (String) -> Unit = {},
    gridState: LazyGridState = rememberLazyGridState(),
    sellingUnitsByProduct: Map<String, List<ProductSellingUnitDomain>> = emptyMap(),
    onSellingUnitChanged: (ProductDomain, ProductSellingUnitDomain, Double) -> Unit = { _, _, _ -> }
) {
    // The large-screen check wins over the tablet check, so a device flagged as both gets 4
    // columns.
    val columns = when {
        isLargeScreen -> 4
        isTablet -> 3
        else -> 2
    }

    // Deduplicar por id para evitar claves repetidas en la grilla
    val uniqueProducts = remember(products) {
        // distinctBy keeps the first product seen for each id. It is recomputed only when the
        // products list changes.
        products.distinctBy { it.id }
    }

    // Deshabilitar el efecto de overscroll
    CompositionLocalProvider(LocalOverscrollFactory provides null) {
    // The column count is fixed, so cell width comes from the available width minus the 16 dp
    // padding and the 12 dp gaps.
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = Modifier.fillMaxSize(),
        state = gridState,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Placeholders show only while loading with an empty list; a reload over existing products
        // keeps the real cards visible.
        if (isLoading && products.isEmpty()) {
            // Two rows of placeholders, for example 2 columns gives 4 skeleton cards.
            items(columns * 2) {
                ProductSkeletonCard(isLargeScreen)
            }
        } else {
            // Lazy grids reject duplicate keys at runtime, which is why the deduplicated list is
            // used here.
            items(
                count = uniqueProducts.size,
                // Clave única: distinctBy ya filtró los ids repetidos
                key = { uniqueProducts[it].id }
            ) { index ->
                val product = uniqueProducts[index]
                // currentCustomerOrderQty: suma de todas las cantidades del parent
                // en customerOrderQuantities (maneja tanto keys simples como compuestas).
                val currentCustomerOrderQty = if (product.hasVariants) {
                    // The separator stops one id from matching keys that belong to a longer id, so
                    // "A1::" never matches "A12::red". For example, "A1::red" = 2.0 plus
                    // "A1::blue" = 1.5 gives 3.5.
                    val prefix = "${product.id}::"
                    customerOrderQuantities.entries
                        .filter { (key, _) -> key.startsWith(prefix) }
                        .sumOf { (_, qty) -> qty.toDouble() }
                } else {
                    // A product with nothing in the cart counts as 0.0.
                    customerOrderQuantities[product.id] ?: 0.0
                }

                // Disponibilidad: del mapa de stock o del producto
                val parentAvailableQty = availableQuantities[product.id] ?: product.currentStock
                val productSellingUnits = sellingUnitsByProduct[product.id].orEmpty()
                // If two selling units share a unit name, the later one overwrites the earlier in
                // this map.
                val sellingUnitCounts = productSellingUnits.associate { unit ->
                    val qty = customerOrderQuantities[sellingUnitCartKey(product.id, unit.unit)] ?: 0.0
                    // Cart amounts are stored in base quantity and divided by the unit factor, so
                    // 12.0 with a factor of 6 shows as 2 of that unit.
                    unit.unit to Quantity.round(qty / unit.factor)
                }

                // Buscar item existente en la orden para este producto
                val productOrderItem = order?.items
                    ?.filter { it.productItemId == product.id }
                    ?.takeIf { it.isNotEmpty() }
                    ?.reduce { acc, item ->
                        acc.copy(
                            quantity = acc.quantity + item.quantity,
                            totalPrice = acc.totalPrice + item.totalPrice,
                            totalCost = acc.totalCost + item.totalCost,
                            processedQuantity = acc.processedQuantity + item.processedQuantity
                        )
                    }

                // The card never sees the product id in its callbacks; each lambda closes over
                // this product.
                ProductItemCard(
                    product = product.copy(currentStock = parentAvailableQty),
                    customerOrderQty = currentCustomerOrderQty,
                    priceTier = priceTier,
                    onQuantityChanged = { newQuantity ->
                        onItemSelected(product, newQuantity)
                    },
                    orderItem = productOrderItem,
                    findCategoryName = findCategoryName,
                    isMostSold = mostSoldProductIds.contains(product.id),
                    onVariantPickerRequested = { onVariantPickerRequested(product) },
                    onAmountPadRequested = { onAmountPadRequested(product) },
                    onToggleFavorite = { onToggleFavorite(product.id) },
                    sellingUnits = productSellingUnits,
                    sellingUnitQuantities = sellingUnitCounts,
                    onSellingUnitChanged = { unit, count ->
                        onSellingUnitChanged(product, unit, count)
                    }
                )
            }
        }
    }
    } // CompositionLocalProvider
}

/** Skeleton para el estado de carga */
@Composable
private fun ProductSkeletonCard(isLargeScreen: Boolean) {
    // Height follows the real card size per screen class, and the empty content leaves only a
    // faint 8% tinted block.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(if (isLargeScreen) 180.dp else 150.dp),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.08f),
        tonalElevation = 1.dp
    ) {}
}
