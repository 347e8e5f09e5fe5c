package com.garmenix.project.ui.screens.inventory

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel

/** Full-screen editor of one service (name, pricing); back returns to the inventory. */
data class ServiceEditScreen(
    val service: ProductDomain,
    val businessType: BusinessType,
) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val productScreenModel = koinScreenModel<ProductScreenModel>()
        val scope = rememberCoroutineScope()
        ServiceEditContent(
            product = service,
            productScreenModel = productScreenModel,
            scope = scope,
            onNavigateBack = { navigator.pop() },
        )
    }
}
