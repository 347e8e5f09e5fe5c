package com.garmenix.project.ui.screens.inventory

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

/**
 * Opens the product editor on the product that holds [product]'s variants (the product itself
 * when it is the parent), where its variants are edited.
 */
data class ProductVariantEditScreen(
    val product: ProductDomain,
    val businessType: BusinessType,
) : Screen {
    @Composable
    override fun Content() {
        EditProductScreen(
            productId = product.variantParentId ?: product.id,
            businessId = product.businessId,
            businessType = businessType,
        ).Content()
    }
}
