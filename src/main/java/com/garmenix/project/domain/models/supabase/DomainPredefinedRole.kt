/*
 * Maps each preset role to the DomainPrivileges value it starts with. Only the flags set to true
 * are named in each constructor call; every other flag takes whatever default DomainPrivileges
 * declares. Because the enum is @Serializable, kotlinx.serialization writes it by constant name,
 * so renaming a constant changes its serialized form.
 */
package com.garmenix.project.domain.models.supabase

import kotlinx.serialization.Serializable

/**
 * The preset roles and the privileges a new member of each role starts with: the owner may do
 * everything; a manager runs the shop day to day but can't delete records, change privileges or
 * the business, auth and payment settings; staff sell at the counter and take returns; kitchen
 * staff only work the kitchen display.
 */
@Serializable
enum class DomainPredefinedRole(val defaultPrivileges: DomainPrivileges) {
    /**
     * Every flag named here is true, so the owner's set is the full list of flags that the other
     * roles choose from.
     */
    OWNER(
        DomainPrivileges(
            manageOrders = true, ordersView = true, ordersCreate = true, ordersUpdate = true,
            ordersCancel = true, ordersDelete = true, ordersRefund = true, ordersDiscount = true,
            ordersReprintReceipt = true,
            manageInventory = true, inventoryRestock = true, inventoryAdjustStock = true,
            inventoryAdjustPrices = true, inventoryAdd = true, inventoryUpdate = true,
            inventoryDelete = true, inventoryFullEdit = true,
            managePayments = true, paymentsCollect = true, paymentsRefund = true, paymentsVoid = true,
            paymentsDelete = true, paymentsViewReports = true,
            manageUsers = true, usersInvite = true, usersEdit = true, usersDisable = true,
            usersDelete = true, usersEditPrivileges = true,
            viewReports = true,
            manageSettings = true, settingsView = true, settingsUpdateAuth = true,
            settingsUpdatePayments = true, settingsUpdateReceipt = true, settingsUpdateBusiness = true,
            manageSales = true, salesCheckout = true, salesDiscount = true, salesPriceOverride = true,
            salesHoldCart = true, salesVoidCart = true, salesReturnItems = true,
            manageBusiness = true, manageSuppliers = true, manageKitchen = true
        )
    ),
    /**
     * Differs from OWNER by leaving out the delete flags for orders, inventory, payments and
     * users, as well as inventoryFullEdit, usersEditPrivileges, manageSettings, the auth, payment
     * and business settings, manageBusiness and manageKitchen.
     */
    MANAGER(
        DomainPrivileges(
            manageOrders = true, ordersView = true, ordersCreate = true, ordersUpdate = true,
            ordersCancel = true, ordersRefund = true, ordersDiscount = true, ordersReprintReceipt = true,
            manageInventory = true, inventoryRestock = true, inventoryAdjustStock = true,
            inventoryAdjustPrices = true, inventoryAdd = true, inventoryUpdate = true,
            managePayments = true, paymentsCollect = true, paymentsRefund = true, paymentsVoid = true,
            paymentsViewReports = true,
            manageUsers = true, usersInvite = true, usersEdit = true, usersDisable = true,
            viewReports = true,
            settingsView = true, settingsUpdateReceipt = true,
            manageSales = true, salesCheckout = true, salesDiscount = true, salesPriceOverride = true,
            salesHoldCart = true, salesVoidCart = true, salesReturnItems = true,
            manageSuppliers = true
        )
    ),
    /**
     * Staff can take returns (salesReturnItems) but get no salesDiscount, salesPriceOverride or
     * salesVoidCart, and no manage or update flags outside sales.
     */
    STAFF(
        DomainPrivileges(
            ordersView = true, ordersCreate = true, ordersReprintReceipt = true,
            paymentsCollect = true,
            manageSales = true, salesCheckout = true, salesHoldCart = true, salesReturnItems = true
        )
    ),
    /**
     * The only role here whose single true flag is manageKitchen, and it has no sales or order
     * flags.
     */
    KITCHEN(DomainPrivileges(manageKitchen = true))
}
