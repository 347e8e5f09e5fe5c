/*
 * Stores variant attribute types locally through the screen model's repository.
 */
package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain

internal suspend fun ProductScreenModel.persistAttributeTypes(
    types: List<VariantAttributeTypeDomain>,
) {
    // Inserts one at a time in list order; an empty list writes nothing.
    types.forEach { type ->
        variantAttributeTypeLocalRepository.insertAttributeType(type)
    }
}
