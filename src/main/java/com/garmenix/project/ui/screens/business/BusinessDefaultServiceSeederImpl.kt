package com.garmenix.project.ui.screens.business

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ServicePricingType
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.utils.DataResult
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/** Inserts the starter service products that the business does not already have as services (matched by name). */
class BusinessDefaultServiceSeederImpl(
 private val productLocal: ProductLocalRepository,
) : BusinessDefaultServiceSeeder {

 @OptIn(ExperimentalUuidApi::class)
 override suspend fun seedDefaults(businessId: String) {
  val productsResult = productLocal.getProductsByBusinessId(businessId)
  // A failed lookup counts as no existing services, so all five defaults get inserted.
  val existing = when (productsResult) {
   is DataResult.Success -> productsResult.data
    .filter { it.isService }
    .map { it.name }
    .toSet()
   is DataResult.Error -> emptySet()
  }

  // Each entry holds a name, an icon, and a pricing type paired with an amount. For example,
  // Custom print gets sellingPrice 200.0 and no serviceMinimumPrice, while Alteration gets 100.0 for both.
  val defaults = listOf(
   Triple("Delivery", "🚚", ServicePricingType.VARIABLE to null),
   Triple("Custom print", "🖨️", ServicePricingType.FIXED to 200.0),
   Triple("Packaging", "📦", ServicePricingType.FIXED to 50.0),
   Triple("Gift wrap", "🎁", ServicePricingType.FIXED to 100.0),
   Triple("Alteration", "✂️", ServicePricingType.VARIABLE to 100.0),
  )

  // Names must match exactly, and only among services, so a non-service product with the same name
  // does not block a default.
  defaults.filterNot { it.first in existing }.forEach { (name, icon, pricing) ->
   productLocal.insertProduct(
    ProductDomain(
     id = Uuid.random().toString(),
     businessId = businessId,
     name = name,
     sellingPrice = (pricing.second as? Double) ?: 0.0,
     isService = true,
     servicePricingType = pricing.first,
     // Only variable-priced services carry a service price
     serviceMinimumPrice = if (pricing.first == ServicePricingType.VARIABLE) (pricing.second as? Double) else null,
     icon = icon,
    ),
   )
  }
 }
}
