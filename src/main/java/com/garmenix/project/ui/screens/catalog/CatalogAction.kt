/*
 * Defines the closed set of user intents the catalog screen can emit, each as a value of one
 * sealed UiAction type. Intents with no payload are data objects, so every use refers to one
 * shared instance. The rest are data classes whose fields carry the ids, domain models or
 * quantities that intent needs, and they compare by value. Because the interface is sealed, a when
 * expression over CatalogAction can be exhaustive, and adding a variant makes every such when
 * handle it.
 */
package com.garmenix.project.ui.screens.catalog

import androidx.compose.material3.SnackbarDuration
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountSelection
import com.garmenix.project.ui.utils.UiAction

sealed interface CatalogAction: UiAction {
    data object ConsumeEvent: CatalogAction
    data class SaveProductListDisplayMode(val mode: String): CatalogAction
    data class SaveCatalogItemType(val type: String): CatalogAction
    data object ClearErrorMessage: CatalogAction
    /**
     * The duration defaults to SnackbarDuration.Short, so a caller that passes only a message gets
     * a short snackbar.
     */
    data class ShowSnackBar(val message: String, val duration: SnackbarDuration = SnackbarDuration.Short): CatalogAction

    data class SelectCustomer(val customerId: String): CatalogAction
    /**
     * The flow is nullable, so null is a valid payload that callers can send on purpose.
     */
    data class SetSelectedFlow(val flow: FacetFlowDomain?): CatalogAction
    data class SetCategoryPath(val path: List<FacetFlowCategoryDomain>): CatalogAction
    data class SetActiveOrder(val order: OrderDomain): CatalogAction
    data class UpdatePriceTier(val priceTier: PriceTier): CatalogAction
    data object RequestNewOrder: CatalogAction
    data class RequestChangeCustomer(val order: OrderDomain): CatalogAction
    data class SetOrderCustomer(val orderId: String, val customer: CustomerDomain?): CatalogAction
    data class ToggleShowOrderDialog(val show: Boolean): CatalogAction
    data class ObserveOrders(val businessId: String, val userId: String): CatalogAction
    data class FetchOrdersForUser(val businessId: String, val userId: String): CatalogAction
    /**
     * initialItems defaults to an empty list, so an order can be created without any starting cart
     * lines.
     */
    data class CreateOrder(
        val order: OrderDomain,
        val businessId: String,
        val initialItems: List<UsualCartItem> = emptyList()
    ): CatalogAction
    data class AddItems(val items: List<UsualCartItem>): CatalogAction
    /**
     * lineTotal defaults to null, so a caller that passes only a product and a quantity sends no
     * explicit total.
     */
    data class UpdateProduct(
        val item: ProductDomain,
        val quantity: Double,
        val lineTotal: Double? = null
    ): CatalogAction
    data class UpdateOrderItems(val item: ProductDomain, val quantity: Double): CatalogAction
    data class RemoveOrderItem(val item: OrderItemDomain): CatalogAction
    data class UpdateSellingUnit(
        val item: ProductDomain,
        val sellingUnit: ProductSellingUnitDomain,
        val count: Double
    ): CatalogAction
    data class UpdateVariantProduct(
        val parent: ProductDomain,
        val variant: ProductVariantDomain,
        val quantity: Double
    ): CatalogAction
    /**
     * paidItemIds is a Set, so duplicate ids collapse into one entry.
     */
    data class ClearOrderItems(val order: OrderDomain, val paidItemIds: Set<String>): CatalogAction
    /**
     * One action can carry several order ids at once, and businessId may be left out as null.
     */
    data class UpdateOrderStatus(
        val orderIds: List<String>,
        val businessId: String? = null
    ): CatalogAction
    data class RefreshTodaysSalesCount(val businessId: String): CatalogAction
    /**
     * message is optional and defaults to null.
     */
    data class DeleteOrder(
        val orderId: String,
        val businessId: String,
        val message: String? = null
    ): CatalogAction
    /**
     * Both customer fields are nullable, so the action can be sent when the name or phone is
     * unknown.
     */
    data class KeepExchangeCreditAndDelete(
        val customerName: String?,
        val customerPhone: String?
    ): CatalogAction
    data object DismissExchangeCreditPrompt: CatalogAction
    data class UpdateOrderWithPayments(val order: OrderDomain): CatalogAction
    data class SaveOrderServices(
        val order: OrderDomain,
        val removedItemIds: Set<String>,
        val successMessage: String
    ): CatalogAction
    data class InitializeProductItemQuantities(
        val customerId: String,
        val productItems: List<ProductDomain>
    ): CatalogAction
    /**
     * newQuantity is a Double, so fractional amounts such as 1.5 can be carried.
     */
    data class UpdateItemQuantity(
        val customerId: String,
        val itemId: String,
        val newQuantity: Double
    ): CatalogAction
    /**
     * The list of selections may be empty.
     */
    data class ApplyCheckoutDiscounts(
        val selections: List<CheckoutDiscountSelection>
    ): CatalogAction
}
