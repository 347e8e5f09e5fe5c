package com.garmenix.project.ui.screens.composables.inventory.productform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garmenix.project.domain.models.supabase.inventory.DiscountType

/**
 * remember keeps one state across recompositions; it is recreated when this call leaves the
 * composition.
 */
@Composable
fun rememberProductFormState(): ProductFormState = remember { ProductFormState() }

// Last product-form choices, kept in memory for the lifetime of the process.
private var lastUsedProductUnit = ""
private var lastUsedProductShowAdvanced = false
private var lastUsedDiscountEnabled = false
private var lastUsedDiscountType: DiscountType = DiscountType.FIXED
private var lastUsedMinimumPrice = ""
private var lastUsedAllowNegotiation = false
