/*
 * Saves selling units for the product screen model by delegating to its editor and returning that
 * result as is.
 */
package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.utils.DataResult

internal suspend fun ProductScreenModel.saveSellingUnitsResult(
    units: List<ProductSellingUnitDomain>,
): DataResult<Unit> = sellingUnitEditor.save(units)
