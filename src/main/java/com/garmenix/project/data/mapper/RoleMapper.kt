/*
 * Converts a role between three shapes: the domain RoleDomain, the remote RoleDto with its
 * PredefinedRole and Privileges types, and the local RoleEntity row. Each of the four public
 * conversions passes its domain role through withNormalizedPrivileges, so an OWNER role carries
 * OWNER's default privileges whether it is read from the server, read from the local table, or
 * written to either. Local rows hold each privilege as a 1 or 0 number and timestamps as strings,
 * while the DTO keeps the domain's booleans and timestamps. The private helpers at the bottom map
 * enum constants and privilege field names between domain and remote naming. Every function builds
 * a new object from its input and keeps no state, so calls can come in any order.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.RoleEntity
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.DomainPrivileges
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.sources.remote.supabase.models.PredefinedRole
import com.garmenix.project.sources.remote.supabase.models.Privileges
import com.garmenix.project.sources.remote.supabase.models.RoleDto
import kotlin.time.Instant

// Enforce owner privileges regardless of stored data
internal fun RoleDomain.withNormalizedPrivileges(): RoleDomain {
    // Only roleName decides the case; customRoleName plays no part. A non-owner role keeps
    // whatever privileges it holds, even if they match or exceed the owner's.
    return if (this.roleName == DomainPredefinedRole.OWNER) {
        // copy replaces the whole privileges object, so an OWNER role stored with, for example,
        // manageUsers = false comes back with whatever defaultPrivileges sets. Every other field
        // is kept as it was.
        this.copy(privileges = DomainPredefinedRole.OWNER.defaultPrivileges)
    } else {
        // Non-owner roles return the same instance, with no copy made.
        this
    }
}

// RoleDomain to dto
fun RoleDomain.toDto(): RoleDto {
    // Privileges are normalized inline before renaming, so an OWNER role is always sent with its
    // default privileges. createdAt and lastUpdate pass through with no conversion, unlike the
    // local mapping, which turns them into strings.
    return RoleDto(
        roleId = this.roleId,
        businessId = this.businessId,
        customRoleName = this.customRoleName,
        roleName = this.roleName.toLocalPredefinedRole(),
        privileges = this.withNormalizedPrivileges().privileges.toLocalPrivileges(),
        createdAt = this.createdAt,
        lastUpdate = this.lastUpdate
    )
}

/**
 * isSynced defaults to true, so the row is marked synced (is_synced = 1) unless false is passed,
 * which stores 0. Normalization runs first, so the columns of an OWNER row hold the owner defaults
 * and not the privileges the caller's object had.
 */
fun RoleDomain.toLocal(isSynced: Boolean = true) = this.withNormalizedPrivileges().let {
    RoleEntity(
        roleId = it.roleId,
        businessId = it.businessId,
        customRoleName = it.customRoleName,
        roleName = it.roleName.name,
        // Privileges
        manageOrders = if (it.privileges.manageOrders) 1 else 0,
        ordersView = if (it.privileges.ordersView) 1 else 0,
        ordersCreate = if (it.privileges.ordersCreate) 1 else 0,
        ordersUpdate = if (it.privileges.ordersUpdate) 1 else 0,
        ordersCancel = if (it.privileges.ordersCancel) 1 else 0,
        ordersDelete = if (it.privileges.ordersDelete) 1 else 0,
        ordersRefund = if (it.privileges.ordersRefund) 1 else 0,
        ordersDiscount = if (it.privileges.ordersDiscount) 1 else 0,
        ordersReprintReceipt = if (it.privileges.ordersReprintReceipt) 1 else 0,
        manageInventory = if (it.privileges.manageInventory) 1 else 0,
        inventoryRestock = if (it.privileges.inventoryRestock) 1 else 0,
        inventoryAdjustStock = if (it.privileges.inventoryAdjustStock) 1 else 0,
        inventoryAdjustPrices = if (it.privileges.inventoryAdjustPrices) 1 else 0,
        inventoryAdd = if (it.privileges.inventoryAdd) 1 else 0,
        inventoryUpdate = if (it.privileges.inventoryUpdate) 1 else 0,
        inventoryDelete = if (it.privileges.inventoryDelete) 1 else 0,
        inventoryFullEdit = if (it.privileges.inventoryFullEdit) 1 else 0,
        managePayments = if (it.privileges.managePayments) 1 else 0,
        paymentsCollect = if (it.privileges.paymentsCollect) 1 else 0,
        paymentsRefund = if (it.privileges.paymentsRefund) 1 else 0,
        paymentsVoid = if (it.privileges.paymentsVoid) 1 else 0,
        paymentsDelete = if (it.privileges.paymentsDelete) 1 else 0,
        paymentsViewReports = if (it.privileges.paymentsViewReports) 1 else 0,
        manageUsers = if (it.privileges.manageUsers) 1 else 0,
        usersInvite = if (it.privileges.usersInvite) 1 else 0,
        usersEdit = if (it.privileges.usersEdit) 1 else 0,
        usersDisable = if (it.privileges.usersDisable) 1 else 0,
        usersDelete = if (it.privileges.usersDelete) 1 else 0,
        usersEditPrivileges = if (it.privileges.usersEditPrivileges) 1 else 0,
        viewReports = if (it.privileges.viewReports) 1 else 0,
        manageSettings = if (it.privileges.manageSettings) 1 else 0,
        settingsView = if (it.privileges.settingsView) 1 else 0,
        settingsUpdateAuth = if (it.privileges.settingsUpdateAuth) 1 else 0,
        settingsUpdatePayments = if (it.privileges.settingsUpdatePayments) 1 else 0,
        settingsUpdateReceipt = if (it.privileges.settingsUpdateReceipt) 1 else 0,
        settingsUpdateBusiness = if (it.privileges.settingsUpdateBusiness) 1 else 0,
        manageSales = if (it.privileges.manageSales) 1 else 0,
        salesCheckout = if (it.privileges.salesCheckout) 1 else 0,
        salesDiscount = if (it.privileges.salesDiscount) 1 else 0,
        salesPriceOverride = if (it.privileges.salesPriceOverride) 1 else 0,
        salesHoldCart = if (it.privileges.salesHoldCart) 1 else 0,
        salesVoidCart = if (it.privileges.salesVoidCart) 1 else 0,
        salesReturnItems = if (it.privileges.salesReturnItems) 1 else 0,
        manageBusiness = if (it.privileges.manageBusiness) 1 else 0,
        manageSuppliers = if (it.privileges.manageSuppliers) 1 else 0,
        manageKitchen = if (it.privileges.manageKitchen) 1 else 0,

        createdAt = it.createdAt?.toString(),
        lastUpdate = it.lastUpdate?.toString(),
        is_synced = if (isSynced) 1 else 0,
        null
    )
}

/**
 * Only a column equal to exactly 1L reads as true, so any other stored value, such as 2 or -1,
 * becomes false. The columns are compared as Long values.
 */
fun RoleEntity.toDomain(): RoleDomain {
    // valueOf throws IllegalArgumentException on a role name that matches no constant, and
    // Instant.parse throws on a malformed timestamp, so one bad row makes this whole call fail.
    // Normalization is applied after the object is built, so the privilege columns stored for an
    // OWNER row are ignored.
    return RoleDomain(
        roleId = this.roleId,
        businessId = this.businessId,
        customRoleName = this.customRoleName,
        roleName = DomainPredefinedRole.valueOf(this.roleName),
        privileges = DomainPrivileges(
            manageOrders = manageOrders == 1L,
            ordersView = ordersView == 1L,
            ordersCreate = ordersCreate == 1L,
            ordersUpdate = ordersUpdate == 1L,
            ordersCancel = ordersCancel == 1L,
            ordersDelete = ordersDelete == 1L,
            ordersRefund = ordersRefund == 1L,
            ordersDiscount = ordersDiscount == 1L,
            ordersReprintReceipt = ordersReprintReceipt == 1L,
            manageInventory = manageInventory == 1L,
            inventoryRestock = inventoryRestock == 1L,
            inventoryAdjustStock = inventoryAdjustStock == 1L,
            inventoryAdjustPrices = inventoryAdjustPrices == 1L,
            inventoryAdd = inventoryAdd == 1L,
            inventoryUpdate = inventoryUpdate == 1L,
            inventoryDelete = inventoryDelete == 1L,
            inventoryFullEdit = inventoryFullEdit == 1L,
            managePayments = managePayments == 1L,
            paymentsCollect = paymentsCollect == 1L,
            paymentsRefund = paymentsRefund == 1L,
            paymentsVoid = paymentsVoid == 1L,
            paymentsDelete = paymentsDelete == 1L,
            paymentsViewReports = paymentsViewReports == 1L,
            manageUsers = manageUsers == 1L,
            usersInvite = usersInvite == 1L,
            usersEdit = usersEdit == 1L,
            usersDisable = usersDisable == 1L,
            usersDelete = usersDelete == 1L,
            usersEditPrivileges = usersEditPrivileges == 1L,
            viewReports = viewReports == 1L,
            manageSettings = manageSettings == 1L,
            settingsView = settingsView == 1L,
            settingsUpdateAuth = settingsUpdateAuth == 1L,
            settingsUpdatePayments = settingsUpdatePayments == 1L,
            settingsUpdateReceipt = settingsUpdateReceipt == 1L,
            settingsUpdateBusiness = settingsUpdateBusiness == 1L,
            manageSales = manageSales == 1L,
            salesCheckout = salesCheckout == 1L,
            salesDiscount = salesDiscount == 1L,
            salesPriceOverride = salesPriceOverride == 1L,
            salesHoldCart = salesHoldCart == 1L,
            salesVoidCart = salesVoidCart == 1L,
            salesReturnItems = salesReturnItems == 1L,
            manageBusiness = manageBusiness == 1L,
            manageSuppliers = manageSuppliers == 1L,
            manageKitchen = manageKitchen == 1L
        ),
        createdAt = this.createdAt?.let { Instant.parse(it) },
        lastUpdate = this.lastUpdate?.let { Instant.parse(it) }
    )
        .withNormalizedPrivileges()
}

/**
 * Enum and privilege names are translated by the private helpers below, and then the result is
 * normalized. Whatever privileges the server sends for an OWNER role are replaced by the local
 * defaults, so the owner's privileges can't be narrowed from the remote side.
 */
fun RoleDto.toDomain(): RoleDomain {
    return RoleDomain(
        roleId = this.roleId,
        businessId = this.businessId,
        customRoleName = this.customRoleName,
        roleName = this.roleName.toDomainPredefinedRole(),
        privileges = this.privileges.toDomainPrivileges(),
        createdAt = this.createdAt,
        lastUpdate = this.lastUpdate
    )
        .withNormalizedPrivileges()
}

// Helper extension functions
private fun DomainPredefinedRole.toLocalPredefinedRole(): PredefinedRole {
    return when (this) {
        DomainPredefinedRole.OWNER -> PredefinedRole.OWNER
        DomainPredefinedRole.MANAGER -> PredefinedRole.MANAGER
        DomainPredefinedRole.STAFF -> PredefinedRole.STAFF
        DomainPredefinedRole.KITCHEN -> PredefinedRole.KITCHEN
    }
}

private fun DomainPrivileges.toLocalPrivileges(): Privileges {
    return Privileges(
        canManageOrders = this.manageOrders,
        canViewOrders = this.ordersView,
        canCreateOrders = this.ordersCreate,
        canUpdateOrders = this.ordersUpdate,
        canCancelOrders = this.ordersCancel,
        canDeleteOrders = this.ordersDelete,
        canRefundOrders = this.ordersRefund,
        canDiscountOrders = this.ordersDiscount,
        canReprintOrderReceipts = this.ordersReprintReceipt,
        canManageInventory = this.manageInventory,
        canRestockInventory = this.inventoryRestock,
        canAdjustInventoryStock = this.inventoryAdjustStock,
        canAdjustInventoryPrices = this.inventoryAdjustPrices,
        canAddInventory = this.inventoryAdd,
        canUpdateInventory = this.inventoryUpdate,
        canDeleteInventory = this.inventoryDelete,
        canFullEditInventory = this.inventoryFullEdit,
        canManagePayments = this.managePayments,
        canCollectPayments = this.paymentsCollect,
        canRefundPayments = this.paymentsRefund,
        canVoidPayments = this.paymentsVoid,
        canDeletePayments = this.paymentsDelete,
        canViewPaymentReports = this.paymentsViewReports,
        canManageUsers = this.manageUsers,
        canInviteUsers = this.usersInvite,
        canEditUsers = this.usersEdit,
        canDisableUsers = this.usersDisable,
        canDeleteUsers = this.usersDelete,
        canEditUserPrivileges = this.usersEditPrivileges,
        canViewReports = this.viewReports,
        canManageSettings = this.manageSettings,
        canViewSettings = this.settingsView,
        canUpdateAuthSettings = this.settingsUpdateAuth,
        canUpdatePaymentSettings = this.settingsUpdatePayments,
        canUpdateReceiptSettings = this.settingsUpdateReceipt,
        canUpdateBusinessSettings = this.settingsUpdateBusiness,
        canManageSales = this.manageSales,
        canCheckoutSales = this.salesCheckout,
        canDiscountSales = this.salesDiscount,
        canOverrideSalesPrices = this.salesPriceOverride,
        canHoldSalesCarts = this.salesHoldCart,
        canVoidSalesCarts = this.salesVoidCart,
        canReturnSalesItems = this.salesReturnItems,
        canManageBusiness = this.manageBusiness,
        canManageSuppliers = this.manageSuppliers,
        canManageKitchen = this.manageKitchen
    )
}

/**
 * Mirror of toLocalPredefinedRole. Both when blocks must list the same four pairs for a role to
 * survive a round trip through the DTO unchanged.
 */
private fun PredefinedRole.toDomainPredefinedRole(): DomainPredefinedRole {
    return when (this) {
        PredefinedRole.OWNER -> DomainPredefinedRole.OWNER
        PredefinedRole.MANAGER -> DomainPredefinedRole.MANAGER
        PredefinedRole.STAFF -> DomainPredefinedRole.STAFF
        PredefinedRole.KITCHEN -> DomainPredefinedRole.KITCHEN
    }
}

/**
 * Reverse of toLocalPrivileges. The pairings here must be the exact inverse of those above, field
 * for field, so that converting domain to DTO and back yields the same privileges.
 */
private fun Privileges.toDomainPrivileges(): DomainPrivileges {
    return DomainPrivileges(
        manageOrders = this.canManageOrders,
        ordersView = this.canViewOrders,
        ordersCreate = this.canCreateOrders,
        ordersUpdate = this.canUpdateOrders,
        ordersCancel = this.canCancelOrders,
        ordersDelete = this.canDeleteOrders,
        ordersRefund = this.canRefundOrders,
        ordersDiscount = this.canDiscountOrders,
        ordersReprintReceipt = this.canReprintOrderReceipts,
        manageInventory = this.canManageInventory,
        inventoryRestock = this.canRestockInventory,
        inventoryAdjustStock = this.canAdjustInventoryStock,
        inventoryAdjustPrices = this.canAdjustInventoryPrices,
        inventoryAdd = this.canAddInventory,
        inventoryUpdate = this.canUpdateInventory,
        inventoryDelete = this.canDeleteInventory,
        inventoryFullEdit = this.canFullEditInventory,
        managePayments = this.canManagePayments,
        paymentsCollect = this.canCollectPayments,
        paymentsRefund = this.canRefundPayments,
        paymentsVoid = this.canVoidPayments,
        paymentsDelete = this.canDeletePayments,
        paymentsViewReports = this.canViewPaymentReports,
        manageUsers = this.canManageUsers,
        usersInvite = this.canInviteUsers,
        usersEdit = this.canEditUsers,
        usersDisable = this.canDisableUsers,
        usersDelete = this.canDeleteUsers,
        usersEditPrivileges = this.canEditUserPrivileges,
        viewReports = this.canViewReports,
        manageSettings = this.canManageSettings,
        settingsView = this.canViewSettings,
        settingsUpdateAuth = this.canUpdateAuthSettings,
        settingsUpdatePayments = this.canUpdatePaymentSettings,
        settingsUpdateReceipt = this.canUpdateReceiptSettings,
        settingsUpdateBusiness = this.canUpdateBusinessSettings,
        manageSales = this.canManageSales,
        salesCheckout = this.canCheckoutSales,
        salesDiscount = this.canDiscountSales,
        salesPriceOverride = this.canOverrideSalesPrices,
        salesHoldCart = this.canHoldSalesCarts,
        salesVoidCart = this.canVoidSalesCarts,
        salesReturnItems = this.canReturnSalesItems,
        manageBusiness = this.canManageBusiness,
        manageSuppliers = this.canManageSuppliers,
        manageKitchen = this.canManageKitchen
    )
}
