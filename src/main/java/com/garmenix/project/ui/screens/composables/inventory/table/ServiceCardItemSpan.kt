/*
 * Adapts a per-item span function to the index-based form a lazy grid asks for: invoke looks up
 * items[index] and passes it, with the grid's span scope, to span.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

private class ServiceCardItemSpan(
    private val span: (LazyGridItemSpanScope, ProductDomain) -> GridItemSpan,
    private val items: List<ProductDomain>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
