/*
 * Upserts one product variant through the pusher's variant remote and pairs the variant with the
 * result it returns, so callers can match each outcome to its variant.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.utils.DataResult

internal suspend fun pushProductVariant(
    variant: ProductVariantDomain,
    pusher: ProductSyncPusher
): Pair<ProductVariantDomain, DataResult<Boolean>> =
    variant to pusher.productVariantsRemote.upsertProductVariant(variant)
