package com.garmenix.project.ui.screens.composables.catalog.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.utils.ProductUnits
import kotlin.math.floor

/** Widest the selling-unit chip row may grow beside a product. */
val sellingUnitChipsMaxWidth = 320.dp

/**
 * A chip for the base unit followed by one chip per selling unit (pack, crate...). Tapping a
 * pack reports its id; tapping the base chip reports "" (no pack).
 */
@Composable
fun ProductSellingUnitChips(
    units: List<ProductSellingUnitDomain>,
    selectedUnitId: String?,
    baseUnit: String?,
    onUnitSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        val noPack = units.none { it.id == selectedUnitId }
        FilterChip(
            selected = noPack,
            onClick = { onUnitSelected("") },
            label = { Text(ProductUnits.singular(baseUnit).ifBlank { "Each" }) },
        )
        units.filter { it.isActive }.sortedBy { it.sortOrder }.forEach { unit ->
            FilterChip(
                selected = unit.id == selectedUnitId,
                onClick = { onUnitSelected(unit.id) },
                label = { Text("${unit.unit} (×${ProductUnits.label(unit.factor, baseUnit)})") },
            )
        }
    }
}

/**
 * Stock told in packs of [unit], with the loose base units left over, e.g. "3 crates + 4 bottles
 * in stock" for 40 bottles in crates of 12.
 */
fun sellingUnitStockLabel(stockCount: Double, baseUnit: String?, unit: ProductSellingUnitDomain): String {
    if (unit.factor <= 0.0) return "${ProductUnits.quantityWithUnit(stockCount, baseUnit)} in stock"
    val packs = floor(stockCount / unit.factor)
    val loose = stockCount - packs * unit.factor
    val packsText = ProductUnits.quantityWithUnit(packs, unit.unit)
    return if (loose > 0.0) {
        "$packsText + ${ProductUnits.quantityWithUnit(loose, baseUnit)} in stock"
    } else {
        "$packsText in stock"
    }
}

/**
 * What of this product is in the cart, told in packs, e.g. "In cart: 2 crates + 3 bottles".
 * Null when nothing is in the cart.
 */
fun sellingUnitCartSummary(
    units: List<ProductSellingUnitDomain>,
    counts: Map<String, Double>,
    baseQuantity: Double,
    baseUnit: String?,
): String? {
    val parts = units.mapNotNull { unit ->
        val count = counts[unit.unit] ?: 0.0
        if (count > 0.0) ProductUnits.quantityWithUnit(count, unit.unit) else null
    }
    val inPacks = units.sumOf { (counts[it.unit] ?: 0.0) * it.factor }
    val loose = baseQuantity - inPacks
    val all = if (loose > 0.0) parts + ProductUnits.quantityWithUnit(loose, baseUnit) else parts
    return if (all.isEmpty()) null else "In cart: ${all.joinToString(" + ")}"
}

/** The cart summary line under a product's pack chips. */
@Composable
fun ProductSellingUnitCartSummary(summary: String) {
    Text(
        text = summary,
        style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
        color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
