package com.garmenix.project.ui.screens.composables.barcode

import androidx.compose.runtime.Composable
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

/**
 * Scans codes into the open cart: each scanned barcode that matches a product adds one to that
 * product's cart line, as long as stock ([allProductQuantities], falling back to the product's
 * stock) remains.
 */
@Composable
fun BarcodeScanCartSheet(
    products: List<ProductDomain>,
    cart: Map<String, Double>,
    allProductQuantities: Map<String, Double>,
    onUpdateCart: (ProductDomain, Double) -> Unit,
    onDismiss: () -> Unit,
) {
    SimpleBarcodeScanner(onDismiss = onDismiss) { code ->
        val product = products.firstOrNull { it.barcode == code } ?: return@SimpleBarcodeScanner
        val inCart = cart[product.id] ?: 0.0
        val left = allProductQuantities[product.id] ?: product.currentStock
        if (left > 0.0) onUpdateCart(product, inCart + 1)
    }
}
